/*
 * An ImageView that opens an app store page when tapped, for a package set through setPackageName.
 * Each of the three constructors saves the context and registers the view as its own click
 * listener. onClick then builds an ACTION_VIEW intent from marketUrl and starts it with that saved
 * context. setAnimation loads an animation resource and starts it at once, and the remaining
 * overrides only call the superclass.
 */
package me.dekh.bhai;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class CodeAppImageView extends ImageView implements View.OnClickListener {
    /**
     * This is the constructor context, used both to load animations and to start the store
     * activity.
     */
    Context context;
    /**
     * Stays null until setPackageName runs. onClick reads it, so the package should be set before
     * the view can be tapped.
     */
    private String marketUrl;

    public CodeAppImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setOnClickListener(this);
    }

    /**
     * Overloads View.setAnimation with a resource id. Unlike the Animation version, this one
     * starts the animation immediately.
     */
    public void setAnimation(int resId) {
        Animation animation = AnimationUtils.loadAnimation(context, resId);
        this.startAnimation(animation);
    }

    public void setPackageName(String packageName) {
        this.marketUrl = "market://details?id=" + packageName;
    }

    public CodeAppImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnClickListener(this);
    }

    public CodeAppImageView(Context context) {
        super(context);
        this.context = context;
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.d("check", "clicked");
        // Uses the market: scheme. If no installed app handles that link, the tap does nothing.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    public void setImageTintList(ColorStateList tint) {
        super.setImageTintList(tint);
    }

    @Override
    public boolean getBaselineAlignBottom() {
        return super.getBaselineAlignBottom();
    }

    @Override
    public int getImageAlpha() {
        return super.getImageAlpha();
    }

    @Override
    public boolean hasOverlappingRendering() {
        return super.hasOverlappingRendering();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
    }

    @Override
    public void setCropToPadding(boolean cropToPadding) {
        super.setCropToPadding(cropToPadding);
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
    }

}

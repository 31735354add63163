/*
 * Wraps an inflated expanded-notification layout so its six child views can be used as typed
 * fields. Both inflate overloads end in bind, which looks up each child by id under the given
 * root, throws if any is missing, and only then builds an instance. The constructor is private, so
 * every instance comes from bind and holds non-null views.
 */
package com.unity3d.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.unity3d.player.R;

/**
 * Generated binding for view_expanded_notification.xml
 * Provides type-safe, null-safe view access for expanded notification layout.
 */
public final class ViewExpandedNotificationBinding implements ViewBinding {
    /**
     * The layout's top-level view, returned by getRoot; bind casts it to LinearLayout, so the
     * layout root must be one.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView bigIcon;

    @NonNull
    public final TextView contentText;

    @NonNull
    public final TextView contentTitle;

    @NonNull
    public final LinearLayout iconContainer;

    @NonNull
    public final LinearLayout notificationMain;

    @NonNull
    public final ImageView smallIcon;

    /**
     * Only bind calls this, after it has checked each view for null, so the fields never hold
     * null.
     */
    private ViewExpandedNotificationBinding(
            @NonNull LinearLayout rootView,
            @NonNull ImageView bigIcon,
            @NonNull TextView contentText,
            @NonNull TextView contentTitle,
            @NonNull LinearLayout iconContainer,
            @NonNull LinearLayout notificationMain,
            @NonNull ImageView smallIcon) {
        this.rootView = rootView;
        this.bigIcon = bigIcon;
        this.contentText = contentText;
        this.contentTitle = contentTitle;
        this.iconContainer = iconContainer;
        this.notificationMain = notificationMain;
        this.smallIcon = smallIcon;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates the view_expanded_notification layout.
     */
    @NonNull
    public static ViewExpandedNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's own layout_ attributes have no parent to resolve against, so
        // the caller must size or attach the root itself.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the view_expanded_notification layout with optional parent.
     */
    @NonNull
    public static ViewExpandedNotificationBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false makes the call return the layout root rather than the
        // parent, and passing the parent still lets it create the root's layout params. The code
        // then adds the root itself when attachToParent is set.
        View root = inflater.inflate(R.layout.view_expanded_notification, parent, false);
        // If attachToParent is true while parent is null, addView throws a NullPointerException
        // before bind runs.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the view_expanded_notification layout to a View.
     * @throws NullPointerException if any required view is missing
     */
    @NonNull
    public static ViewExpandedNotificationBinding bind(@NonNull View rootView) {
        // The same variable holds each id in turn, so the exception names the resource of the
        // first view that could not be found.
        int id;

        // Lookups run in a fixed order, so when several views are missing only the first one in
        // this order is reported. Each cast throws ClassCastException if a view with that id has
        // another type.
        id = R.id.big_icon;
        ImageView bigIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (bigIcon == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    rootView.getResources().getResourceName(id));
        }

        id = R.id.content_text;
        TextView contentText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (contentText == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    rootView.getResources().getResourceName(id));
        }

        id = R.id.content_title;
        TextView contentTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (contentTitle == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    rootView.getResources().getResourceName(id));
        }

        id = R.id.icon_container;
        LinearLayout iconContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (iconContainer == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    rootView.getResources().getResourceName(id));
        }

        id = R.id.notification_main;
        LinearLayout notificationMain = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (notificationMain == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    rootView.getResources().getResourceName(id));
        }

        id = R.id.small_icon;
        ImageView smallIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (smallIcon == null) {
            throw new NullPointerException("Missing required view with ID: " +
                    rootView.getResources().getResourceName(id));
        }

        // The cast throws ClassCastException if the view passed to bind is not a LinearLayout,
        // even when every child was found.
        return new ViewExpandedNotificationBinding(
                (LinearLayout) rootView,
                bigIcon,
                contentText,
                contentTitle,
                iconContainer,
                notificationMain,
                smallIcon);
    }
}

/*
 * Restyles text views created from layouts with typefaces loaded from the app's assets. install
 * loads the typefaces once and registers a factory on the activity's inflater. The factory creates
 * each view itself, trying a list of package prefixes, and applies the typeface both at once and
 * again from a posted message. applyTypeface walks view groups recursively and picks the bold or
 * regular face from each text view's current style.
 */
package com.philips.indoorpositioning.ipcommonui;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontInjector {
    private static Typeface regularTypeface;
    private static Typeface boldTypeface;
    private static Typeface extraBoldTypeface;
    private static Typeface lightTypeface;
    /**
     * The null prefix comes first so that fully qualified custom view names are tried as written,
     * before the framework packages.
     */
    private static final String[] viewPackagePrefixes = new String[]{null, "android.widget.", "android.webkit."};
    private static LayoutInflater inflater;

    private static LayoutInflater.Factory factory = new LayoutInflater.Factory() {
        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            // Tries the inflater of the context being inflated first, so the view gets that context
            // and its theme, then the inflater captured by install.
            View view = createView(LayoutInflater.from(context), name, attrs);
            if (view == null) {
                return createView(inflater, name, attrs);
            }
            return view;
        }

        private View createView(LayoutInflater inflater, String name, AttributeSet attrs) {
            for (String prefix : FontInjector.viewPackagePrefixes) {
                try {
                    final View view = inflater.createView(name, prefix, attrs);
                    FontInjector.applyTypeface(view);

                    // A group has no children yet when the factory returns, because the inflater
                    // adds them afterwards. The posted pass restyles them once inflation has
                    // finished.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            FontInjector.applyTypeface(view);
                        }
                    });

                    return view;
                } catch (InflateException ignored) {
                } catch (ClassNotFoundException ignored) {
                }
            }

            // Returning null lets the inflater fall back to creating the view itself, in which
            // case it is not restyled.
            return null;
        }
    };

    /**
     * Bound to the looper of the thread that first uses this class, so that first use must happen
     * on a looper thread such as the main thread.
     */
    private static Handler handler = new Handler();

    /**
     * Any failure, such as a missing asset, fewer than four names or an inflater that already has
     * a factory, is swallowed and leaves fonts unchanged.
     */
    public static void install(Activity activity, String[] fontFiles) {
        try {
            loadTypefaces(activity.getAssets(), fontFiles);
            inflater = activity.getLayoutInflater();
            inflater.setFactory(factory);
        } catch (Exception e) {
            // Ignore
        }
    }

    private static void loadTypefaces(AssetManager assetManager, String[] fontFiles) {
        // Loads only while some face is unset. Names are read in the order regular, bold, extra
        // bold, light, and later calls with other names have no effect once all four are loaded.
        if (regularTypeface == null || boldTypeface == null || extraBoldTypeface == null || lightTypeface == null) {
            regularTypeface = Typeface.createFromAsset(assetManager, fontFiles[0]);
            boldTypeface = Typeface.createFromAsset(assetManager, fontFiles[1]);
            extraBoldTypeface = Typeface.createFromAsset(assetManager, fontFiles[2]);
            lightTypeface = Typeface.createFromAsset(assetManager, fontFiles[3]);
        }
    }

    public static void applyTypeface(View view) {
        if (view instanceof ViewGroup) {
            applyToGroup((ViewGroup) view);
        } else if (view instanceof TextView) {
            applyToTextView((TextView) view);
        }
    }

    private static void applyToGroup(ViewGroup viewGroup) {
        applyToChildren(viewGroup, viewGroup.getChildCount());
    }

    private static void applyToChildren(ViewGroup viewGroup, int count) {
        for (int index = 0; index < count; ++index) {
            final View child = viewGroup.getChildAt(index);
            if (child instanceof TextView) {
                applyToTextView((TextView) child);
            } else if (child instanceof ViewGroup) {
                applyToGroup((ViewGroup) child);
            }
        }
    }

    private static void applyToTextView(TextView view) {
        // A view with no typeface counts as not bold.
        boolean isBold = view.getTypeface() == null ? false : view.getTypeface().isBold();
        view.setTypeface(isBold ? boldTypeface : regularTypeface);
    }
}

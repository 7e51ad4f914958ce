/*
 * Defines the closed set of one-shot UI events for the main screen: a stateless Empty singleton,
 * SetMap carrying a map, ShowAd carrying a bitmap and an animation style, and HideAd carrying only
 * an animation style. The base class has a private constructor, so only these nested classes can
 * extend it, and a consumer can branch over exactly these four kinds. The three kinds that carry
 * data compare by value, so two events built from equal fields are equal and hash alike.
 */
package com.philips.indoorpositioning.yellowdot.ui.main;

import android.graphics.Bitmap;

import com.philips.indoorpositioning.ipcommonui.IndoorMap;
import com.philips.indoorpositioning.ipcommonui.PolygonRegion;

import java.util.Objects;

public abstract class MainEvent {

    /**
     * Carries no data, so one shared instance stands for every occurrence. The private constructor
     * keeps INSTANCE the only instance, and equality falls back to identity.
     */
    public static final class Empty extends MainEvent {
        public static final Empty INSTANCE = new Empty();
        private Empty() { }
    }

    public static final class SetMap extends MainEvent {
        private final IndoorMap map;

        public SetMap(IndoorMap map) {
            this.map = map;
        }

        public final IndoorMap getMap() {
            return map;
        }

        @Override
        public boolean equals(Object o) {
            // Identical references are equal at once. Otherwise the result is true only for
            // another SetMap with an equal map, and two null maps count as equal through
            // Objects.equals.
            if (this != o) {
                if (o instanceof SetMap) {
                    SetMap other = (SetMap) o;
                    return Objects.equals(this.map, other.map);
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            IndoorMap map = this.map;
            // A null map hashes to 0, which matches equals treating two null maps as equal.
            return map != null ? map.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "SetMap(map=" + this.map + ")";
        }
    }

    public static final class ShowAd extends MainEvent {
        private final Bitmap bitmap;
        private final PolygonRegion.AnimationType animationStyle;


        public ShowAd(Bitmap bitmap, PolygonRegion.AnimationType animationStyle) {
            this.bitmap = bitmap;
            this.animationStyle = animationStyle;
        }

        public final PolygonRegion.AnimationType getAnimationStyle() {
            return this.animationStyle;
        }

        public final Bitmap getBitmap() {
            return this.bitmap;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof ShowAd) {
                    ShowAd other = (ShowAd) o;
                    return Objects.equals(this.bitmap, other.bitmap) && Objects.equals(this.animationStyle, other.animationStyle);
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            Bitmap bitmap = this.bitmap;
            // Combines both fields as 31 times the bitmap hash plus the style hash. With both
            // fields null the result is 0, and with a bitmap hash of 2 and a style hash of 5 it is
            // 67.
            int result = (bitmap != null ? bitmap.hashCode() : 0) * 31;
            PolygonRegion.AnimationType animationStyle = this.animationStyle;
            return result + (animationStyle != null ? animationStyle.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "ShowAd(bitmap=" + this.bitmap + ", animationStyle=" + this.animationStyle + ")";
        }
    }

    public static final class HideAd extends MainEvent {
        private final PolygonRegion.AnimationType animationStyle;

        public HideAd(PolygonRegion.AnimationType animationStyle) {
            this.animationStyle = animationStyle;
        }

        public final PolygonRegion.AnimationType getAnimationStyle() {
            return this.animationStyle;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof HideAd) {
                    HideAd other = (HideAd) o;
                    // Two HideAd events with the same style are equal even when they were created
                    // separately.
                    return Objects.equals(this.animationStyle, other.animationStyle);
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            PolygonRegion.AnimationType animationStyle = this.animationStyle;
            return animationStyle != null ? animationStyle.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "HideAd(animationStyle=" + this.animationStyle + ")";
        }
    }

    private MainEvent() {
    }
}

/*
 * Callers hand these ids to an inflater. dialog_alert, for one, inflates to a view holding an
 * Ids.title text view, as the settings test checks.
 */
package com.philips.indoorpositioning.ipcommonui;

/**
 * Layout resources of this package. Each field is a compile-time int constant, so callers hold a
 * copy of its value and must be rebuilt after a change.
 */
public final class LayoutRes {
    public static final int activity_map_manager=2131427356;
    public static final int dialog_alert=2131427361;
    public static final int simple_list_item_multiple_choice_ex=2131427376;
}

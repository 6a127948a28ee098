/*
 * Gives each glyph a named Icon constant. ScoutIconModule hands all of values() to Iconify
 * together with the font, and ActivityIcons and ModeIcons pass single constants to IconDrawable.
 * Declaration order sets ordinal() and the order of values(), not the glyph drawn.
 */
package com.ralvazo.android.shared;

import com.joanzapata.iconify.Icon;

/**
 * Glyphs in the ralvazo.ttf icon font, and each code point must match that font file.
 * scout_switch and scout_dimmer_switch share a code point, so they draw the same glyph.
 */
public enum ScoutIcons implements Icon {

    /**
     * Constants are not in code-point order, so a new constant needs its value taken from the
     * font, not the next number in the list.
     */
    scout_logo('\ue901'),
    scout_settings('\ue902'),
    scout_devices('\ue900'),
    scout_locked('\ue905'),
    scout_unlocked('\ue906'),
    scout_activity('\ue907'),
    scout_integrations('\ue908'),
    scout_members('\ue909'),
    scout_delete('\ue90a'),
    scout_monitor('\ue904'),
    scout_users('\ue903'),
    scout_location_create('\ue90b'),
    scout_armed('\ue90c'),
    scout_disarmed('\ue90d'),
    scout_alarmed('\ue90e'),
    scout_dismissed('\ue90f'),
    scout_paired('\ue911'),
    scout_power('\ue910'),
    scout_battery('\ue912'),
    scout_signal('\ue915'),
    scout_no_signal('\ue916'),
    scout_cellular('\ue917'),
    scout_hub('\ue91f'),
    scout_door_panel('\ue920'),
    scout_access_sensor('\ue921'),
    scout_motion_sensor('\ue922'),
    scout_camera('\ue925'),
    scout_rfid('\ue926'),
    scout_emergency('\ue913'),
    scout_warning('\ue914'),
    scout_ok('\ue918'),
    scout_amazon('\ue919'),
    scout_ifttt('\ue91a'),
    scout_nest('\ue91b'),
    scout_hue('\ue91c'),
    scout_lifx('\ue91d'),
    scout_ring('\ue91e'),
    scout_light('\ue923'),
    scout_low_battery('\ue924'),
    scout_switch('\ue927'),
    scout_dimmer_switch('\ue927'),
    scout_door_lock('\ue928'),
    scout_water_sensor('\ue931'),
    scout_google('\ue932'),
    scout_glass_break('\ue934'),
    scout_smoke_co('\ue970'),
    scout_thermostat('\ue930'),
    scout_correct_passcode('\ue936'),
    scout_incorrect_passcode('\ue937'),
    scout_no_response('\ue938'),
    scout_requested_assistance('\ue939'),
    scout_dispatched_police('\ue93a'),
    scout_indoor_camera('\ue93b'),
    scout_doorbell('\ue946')
    ;

    /**
     * Stored as an int and narrowed in character(). Every value here lies in the Unicode private
     * use area (U+E000 to U+F8FF), so each one fits in a char.
     */
    int codePoint;

    ScoutIcons(int codePoint) {
        this.codePoint = codePoint;
    }

    /**
     * Turns underscores into hyphens, so scout_door_lock becomes "scout-door-lock".
     */
    @Override public String key() {
        return name().replace('_', '-');
    }

    /**
     * The cast loses nothing, since every declared code point is within char range.
     */
    @Override public char character() {
        return (char) codePoint;
    }
}

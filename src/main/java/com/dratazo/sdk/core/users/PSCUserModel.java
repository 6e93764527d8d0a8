/*
 * User model whose constructor fills its own declared fields by reflection from a map, looking up
 * each field's name with PlaybackMath.findValue. Fields marked Ignored, such as userData, are
 * skipped, and a field stays null when no value is found for its name.
 */
package com.dratazo.sdk.core.users;

import timing.PlaybackMath;

import account.UserData;

import androidx.annotation.Keep;

import java.lang.reflect.Field;
import java.util.HashMap;

import jsonmapping.AutoDetect;
import jsonmapping.Ignored;

@AutoDetect(fieldVisibility = AutoDetect.Visibility.ANY)
public class PSCUserModel {
    @Keep
    private String email;
    @Keep
    private String id;
    @Keep
    private Boolean isWatermark;
    @Keep
    private String planId;

    @Ignored
    public UserData userData;

    @SuppressWarnings("unchecked")
    public PSCUserModel(HashMap info) {
        // Fields are filled by name from the map, so their names must match its keys
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields) {
            // Skipping synthetic fields keeps the loop to the fields declared in this class.
            if (!field.isAnnotationPresent(Ignored.class) && !field.isSynthetic()) {
                Object value = PlaybackMath.findValue(field.getName(), info);
                if (value != null) {
                    try {
                        // The map value's runtime type must fit the field, such as String for
                        // email or Boolean for isWatermark; only IllegalAccessException is caught
                        // here.
                        field.set(this, value);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getId() {
        return this.id;
    }

}

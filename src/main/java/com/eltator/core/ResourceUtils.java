/*
 * Looks up Android resources from dotted names in three parts, such as R.drawable.icon, taking the
 * second part as the type and the third as the name. IDs come from Resources.getIdentifier, while
 * int and int-array values are read by reflection from the app's generated R class. Most failed
 * lookups give 0, an empty array or null.
 */
package com.eltator.core;

import android.content.Context;
import android.util.Log;

import com.eltator.gamesdk.status.TwBaseInfo;

import java.lang.reflect.Field;

public class ResourceUtils {
    public static int getResourceId(Context context, String name) {
        if (name == null) {
            return 0;
        }

        // The limit of 3 keeps any further dots in the last part: a.b.c.d splits into a, b and
        // c.d.
        String[] info = name.split("\\.", 3);

        if (info.length == 3) {
            return context.getResources().getIdentifier(info[2], info[1], context.getPackageName());
        }

        return 0;
    }

    public static int[] getIntArrayResource(Context context, String name) {
        int[] ids = new int[0];
        String[] info = name.split("\\.", 3);

        if (info.length == 3) {
            Object value = getResourceObject(context, info[2], info[1]);
            // The field must hold an int[]; any other type fails this cast.
            ids = value == null ? new int[0] : (int[]) value;
        }

        return ids;
    }

    public static int getIntResource(Context context, String name) {
        int id = 0;
        String[] info = name.split("\\.", 3);

        if (info.length == 3) {
            Object value = getResourceObject(context, info[2], info[1]);
            Integer intValue = (Integer) value;
            Log.e("eltator", "(Integer) obj : "+ intValue);

            id = value == null ? 0 : intValue;
        }

        return id;
    }

    private static Object getResourceObject(Context context, String field, String type) {
        Object obj = null;
        Log.e("eltator", "name : "+ field + ",type : "+type);
        try {
            // Loads the nested class <package>.R$<type>; for a static field, get ignores the
            // object passed.
            Class rid = Class.forName(context.getPackageName() + ".R$" + type);
            obj = rid.getField(field).get(rid);
        } catch (Exception e) {
            Log.e("eltator", "缺少" + type + "文件!");
            e.printStackTrace();
        }

        return obj;
    }

    public static int[] getStyleableAttrs(String name) {
        try {
            // Reads the package from the global context rather than from a parameter. Any failure
            // is caught and gives null, as does a name with no matching field.
            Class<?> cls = Class.forName(TwBaseInfo.gContext.getPackageName() + ".R$styleable");
            Field[] fields = cls.getFields();
            for (Field field : fields) {
                if (field.getName().equals(name)) {
                    int[] ids = (int[]) field.get(null);
                    for (int i = 0; i < ids.length; ++i) {
                        Log.e("eltator", "第" + i + "个id : " + ids[i]);
                    }
                    return ids;
                }
            }

        } catch (Throwable t) {
            Log.e("eltator", t.getMessage());
            t.printStackTrace();
        }
        return null;
    }
}

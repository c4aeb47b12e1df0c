package app.click.hook;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ClickListenerHook {


    /**
     * Replaces the view's click listener with a wrapper that runs callback before and after it.
     * Returns false when the view has no click listener or any reflective step fails, for example
     * when the hidden members are blocked; the view is then left unchanged.
     */
    public static boolean installClickCallback(Context context,
                                               View view,
                                               ClickCallback callback) {
        try {
            // 反射android.view.View类中的getListenerInfo()方法对象
            Method getListenerInfoMethod =  View.class.getDeclaredMethod("getListenerInfo");
            getListenerInfoMethod.setAccessible(true);
            Object listenerInfo =  getListenerInfoMethod.invoke(view);

            // 反射ListenerInfo类中成员变量OnClickListener mOnClickListener
            Class<?> listenerInfoClass = Class.forName("android.view.View$ListenerInfo");
            Field mOnClickListenerField =  listenerInfoClass.getDeclaredField("mOnClickListener");
            mOnClickListenerField.setAccessible(true);
            View.OnClickListener origin = (View.OnClickListener)mOnClickListenerField.get(listenerInfo);

            if (origin == null) {
                return false;
            }
            // 创建包装OnClickListener，并将listenerInfo.mOnClickListener用包装OnClickListener替代
            View.OnClickListener hooked = new ClickCallbackWrapper(origin, callback);

            // A later setOnClickListener on the view drops the wrapper. Installing twice wraps the
            // wrapper, so the callbacks run once per install.
            mOnClickListenerField.set(listenerInfo, hooked);
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static class ClickCallbackWrapper implements View.OnClickListener {
        public View.OnClickListener delegate;
        public ClickCallback callback;

        public ClickCallbackWrapper(View.OnClickListener delegate,
                                    ClickCallback callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {

            // Every click logs the view id, with or without a callback.
            Log.i(ClickCallbackWrapper.class.getSimpleName(), v.getId() + "");
            // onAfterClick runs only if the delegate returns without throwing.
            if (delegate != null && callback != null) {
                callback.onBeforeClick(v);
                delegate.onClick(v);
                callback.onAfterClick(v);
            } else if (delegate != null) {
                delegate.onClick(v);
            }
        }
    }

    public interface ClickCallback {
        void onBeforeClick(View v);
        void onAfterClick(View v);
    }

}

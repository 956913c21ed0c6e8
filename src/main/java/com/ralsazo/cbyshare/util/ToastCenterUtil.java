/*
 * Shows a centered custom toast with a success, error or warning icon; the six public methods only
 * choose duration and type and delegate to toastShow. One static toast is shared, so each new
 * toast cancels the one still on screen instead of queuing behind it.
 */
package com.ralsazo.cbyshare.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsazo.cbyshare.R;

public class ToastCenterUtil {
    /**
     * Static so the next call can cancel the toast even when it comes from another screen.
     */
    private static Toast mToast;
    private static final int SUCESSSHOW = 1;
    private static final int ERRORSHOW = 2;
    private static final int WARNINGSHOW = 3;
    /**
     * A null context still cancels the current toast but shows nothing new.
     */
    private static void toastShow(Context context,String text,boolean isLong,int toastType){
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        if(context!=null) {
            mToast = new Toast(context);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            if (isLong){
                mToast.setDuration(Toast.LENGTH_LONG);
            }else{
                mToast.setDuration(Toast.LENGTH_SHORT);
            }
            View view = View.inflate(context, R.layout.toast_center, null);
            //设置透明度为127，大概50%的透明度
             view.getBackground().setAlpha(127);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            TextView textView = (TextView) view.findViewById(R.id.text);
            // Any type other than success or error falls back to the warning icon.
            if(toastType==SUCESSSHOW){
                imageView.setImageResource(R.mipmap.toast_sucess);
            }else if(toastType==ERRORSHOW){
                imageView.setImageResource(R.mipmap.toast_error);
            }else
            {imageView.setImageResource(R.mipmap.toast_warning);}
            // text is parsed as HTML, so tags take effect and a literal < must be escaped; the
            // length check below counts raw characters including markup, so 14 or more characters
            // drop the size from 15sp to 13sp.
            Spanned spanned = Html.fromHtml(text, null, null);
            textView.setText(spanned);
            if (text.length() > 13){
                textView.setTextSize(13);
            }else{
                textView.setTextSize(15);
            }
            mToast.setView(view);
            mToast.show();
        }
    }

    public static void sucessShowLong(Context context,String text) {
        toastShow(context,text,true,SUCESSSHOW);
    }
    public static void sucessShowShort(Context context,String text) {
        toastShow(context,text,false,SUCESSSHOW);
    }
    public static void errorShowLong(Context context,String text) {
        toastShow(context,text,true,ERRORSHOW);
    }
    public static void errorShowShort(Context context,String text) {
        toastShow(context,text,false,ERRORSHOW);
    }
    public static void warningShowLong(Context context,String text) {
        toastShow(context,text,true,WARNINGSHOW);
    }
    public static void warningShowShort(Context context,String text) {
        toastShow(context,text,false,WARNINGSHOW);
    }

}

/*
 * Shows toasts built from the my_toast layout, with the message put in its text view. Resource and
 * plain-text calls both go through showToastAt; showToast uses the upper vertical offset.
 */
package system.optimizer.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import system.optimizer.R;

public class ToastHelper {

    public static void showToastResource(Context con,int resource,int length)
    {showToast(con,con.getString(resource),length);
    }
    public static void showToast(Context con,String message,int length){

        showToastAt(con,message,length,false);

    }
    public static void showToastAt(Context con,String message,int length,boolean isBottom){
        LayoutInflater inflater = LayoutInflater.from(con);
        View toastView=inflater.inflate(R.layout.my_toast,null);

        final ImageView image = toastView.findViewById(R.id.image);
        final TextView text = toastView.findViewById(R.id.textView1);
        text.setText(message);
        Toast toast = new Toast(con);
        // Offset 120 when isBottom, otherwise 70, both from the vertical center.
        toast.setGravity(android.view.Gravity.CENTER_VERTICAL, 0, isBottom?120:70);
        // length goes straight to the toast as its duration.
        toast.setDuration(length);
        toast.setView(toastView);
        toast.show();
    }

}

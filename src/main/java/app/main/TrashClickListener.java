package app.main;

import android.content.DialogInterface;
import android.view.View;

import com.lantevio.bestbefore.AddProductActivity;
import com.lantevio.bestbefore.R;

import b.b.k.h.a_2;

public class TrashClickListener implements View.OnClickListener {

    public final AddProductActivity activity;

    public TrashClickListener(AddProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        double qty;
        qty = Double.parseDouble(activity.prefs.getString("qty_increase", "1"));
        a_2 trashDialog = new a_2(activity);
        StringBuilder trashQuantityTitleBuilder = new StringBuilder();
        trashQuantityTitleBuilder.append(activity.appContext.getString(R.string.trash)).append(" ").append("?");
        trashDialog.a.d = trashQuantityTitleBuilder.toString();
        trashDialog.d(activity.appContext.getString(R.string.trash), new QuantityAdjuster(this, qty));
        trashDialog.c(activity.appContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        trashDialog.i();

    }

}

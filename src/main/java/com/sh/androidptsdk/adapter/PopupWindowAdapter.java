/*
 * Backs a drop-down list of saved account strings: each row shows one account, a tap on its text
 * reports the row position through PopupCallBack.selectAccount, and a tap on its delete button
 * removes that entry at once. Deleting calls CommonUtils.updateAccountToSp with the account, an
 * empty string and true, removes it from the list, reports position and account through
 * delAccount, then refreshes the rows. The list given to the constructor is the one changed, so
 * the caller sees removals too. showWarningTips builds a confirmation dialog that runs the same
 * deletion steps only after the positive button.
 */
package com.sh.androidptsdk.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.MResource;

import java.util.List;

public class PopupWindowAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so removals made here change the caller's list, and getCount
     * always reads its current size.
     */
    List<String> mAccountList = null;
    /**
     * Optional; every click path checks it for null before calling, so rows still work with no
     * listener set.
     */
    private PopupCallBack callBack = null;

    /**
     * 选择和删除回调
     */
    public interface PopupCallBack {
        void selectAccount(int pos);

        void delAccount(int pos, String value);
    }

    /**
     * Cached on the row through setTag, so findViewById runs only when a row is first inflated,
     * not on every bind.
     */
    class ViewHolder {
        TextView mPtTxAccount;
        ImageButton mPtBtnDelSaveAccount;
    }

    /**
     * 设置选择和删除点击事件
     */
    public void setCallBack(PopupCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 构造下拉列表选项适配器
     */
    public PopupWindowAdapter(Context context, List<String> list) {
        this.context = context;
        mAccountList = list;
    }

    public int getCount() {
        return mAccountList.size();
    }

    public Object getItem(int i) {
        return mAccountList.get(i);
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle; the layout and view ids are looked
        // up by name through MResource instead of generated constants.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, MResource.layout, "common_pt_item_popup"), null);
            viewHolder.mPtTxAccount = convertView.findViewById(MResource.getIdByName(context, MResource.id, "pt_tx_account"));
            viewHolder.mPtBtnDelSaveAccount = convertView.findViewById(MResource.getIdByName(context, MResource.id, "pt_btn_del_save_account"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Listeners are set again on every bind because a recycled row may have shown another
        // position; the final position captured here is what each click reports.
        viewHolder.mPtTxAccount.setText(mAccountList.get(position));
        viewHolder.mPtTxAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.selectAccount(position);
                }
            }
        });

        viewHolder.mPtBtnDelSaveAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DGGLogUtils.d("delete :" + position + "  " + mAccountList.get(position));
                CommonUtils.getInstance().updateAccountToSp(
                        mAccountList.get(position), "", true);
                // The account is read before removal because remove(position) shifts later entries
                // down. Example: with [a, b], deleting position 0 reports a while the list becomes
                // [b].
                String account = mAccountList.get(position);
                mAccountList.remove(position);
                if (callBack != null) {
                    callBack.delAccount(position,account);
                }
                // Without this refresh the list view keeps the removed row, and the positions
                // captured by other rows would no longer match the list.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * 删除二次弹出确认
     */
    private void showWarningTips(final int position) {
        // The context must be an Activity, because the width step below casts it to read the
        // window manager and orientation.
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("帐号删除");
        builder.setMessage("确认删除帐号：" + mAccountList.get(position) + " ？");
        builder.setCancelable(false);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CommonUtils.getInstance().updateAccountToSp(
                                mAccountList.get(position), "", true);
                        String account = mAccountList.get(position);
                        mAccountList.remove(position);
                        if (callBack != null) {
                            callBack.delAccount(position,account);
                        }
                        notifyDataSetChanged();
                    }
                });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();// 为获取屏幕宽、高
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // Any other orientation keeps the default width.
        if (((Activity) context).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example: a 2000-pixel-wide display gives a 1000-pixel dialog in landscape, and a
            // 1080-pixel-wide display gives 864 in portrait.
            params.width = (int) (display.getWidth() * 0.5); // 宽度
        } else if (((Activity) context).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = (int) (display.getWidth() * 0.8); // 宽度
        }
        alertDialog.getWindow().setAttributes(params);
    }
}

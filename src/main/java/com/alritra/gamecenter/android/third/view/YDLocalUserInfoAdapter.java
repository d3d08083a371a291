/*
 * Lists saved logins. It keeps its own list of the records and builds one LoginUserInfoView per
 * row, reusing the convert view when it already is one. The mode is read both when a row is drawn
 * and when it is tapped; setMode redraws so the delete marks follow. Taps pass through
 * OnMultiClickListener to the listener that was set.
 */
package com.alritra.gamecenter.android.third.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alritra.gamecenter.android.third.LoginRecordEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved logins. Mode 1 (list): tapping a row selects it. Mode 2 (delete): rows show the delete
 * mark and tapping one asks to delete it.
 */
public class YDLocalUserInfoAdapter extends BaseAdapter {
    /**
     * resetData copies the given records into this list, so later changes to the caller's list do
     * not show until the next reset.
     */
    private final List<LoginRecordEntity> mData = new ArrayList<>();
    /**
     * 1 is list mode and 2 is delete mode; any value other than 2 behaves as list mode for both
     * the marks and the taps.
     */
    private int mMode = 1;
    private LoginUserInfoView.OperateListener mListener;

    public void resetData(List<LoginRecordEntity> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        mMode = mode;
        notifyDataSetChanged();
    }

    public void setOnClickDeleteRecordListener(LoginUserInfoView.OperateListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public LoginRecordEntity getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change after a reset.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoginUserInfoView view = convertView instanceof LoginUserInfoView ? (LoginUserInfoView) convertView
                : new LoginUserInfoView(parent.getContext());
        final LoginRecordEntity entity = getItem(position);
        view.setData(entity);
        view.setDeleteMode(mMode == 2);
        // A new listener is made on each bind, so the 500 ms window starts over when a row is
        // rebound.
        view.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The mode is read at tap time, not at bind time. mListener must be set before any
                // tap, or this call throws.
                if (mMode == 2) {
                    mListener.onClickDelRecord(entity);
                } else {
                    mListener.onSelectRecord(entity);
                }
            }
        });
        return view;
    }
}

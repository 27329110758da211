/*
 * Shows the launcher's app list in a grid that is fed by ModelThread callbacks. Each callback
 * updates the items list in place. A full refresh also posts a snapshot to uiHandler, where the
 * adapter is emptied and refilled. workHandler is bound to the looper of ModelThread.thread, so
 * that thread must be started before any grid is built. uiHandler takes the looper of the thread
 * that builds the view.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.alvilin.base.util.Logger;
import com.alvilin.launcher.model.AppInfo;
import com.alvilin.launcher.model.ModelThread;

import java.util.ArrayList;
import java.util.List;

public class CustomGrid extends GridView implements ModelThread.Callbacks {

    protected Handler workHandler = new Handler(ModelThread.thread.getLooper());
    protected Handler uiHandler = new Handler();

    /**
     * Mirror of the latest app list kept by the callbacks. The adapter holds its own separate
     * list, so changes here do not reach the screen by themselves.
     */
    protected ArrayList<AppInfo> items = new ArrayList<AppInfo>();

    protected GridAdapter adapter;

    public CustomGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        adapter = new GridAdapter(context, new ArrayList<AppInfo>());
        setAdapter(adapter);
    }

    public CustomGrid(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        workHandler.postDelayed(new Runnable() {

            @Override
            public final void run() {

            }
        }, 0);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        workHandler.postDelayed(new Runnable() {

            @Override
            public final void run() {

            }
        }, 0);
    }

    @Override
    public final void onAttached() {
        Logger.d("CustomGrid", "*************** onAttached: " + this);
    }

    @Override
    public final void onUpdateAllApps(String source, ArrayList<AppInfo> all) {
        Logger.d("CustomGrid", "*************** onUpdateAllApps: " + this);

        ArrayList<AppInfo> now = items;
        now.clear();
        now.addAll(all);

        // The copy is a snapshot taken now, so the posted rebuild is not affected if items or all
        // change before it runs.
        final ArrayList<AppInfo> copy = new ArrayList<AppInfo>(all);
        uiHandler.post(new Runnable() {

            @Override
            public final void run() {
                // Notification is turned off so each add does not redraw the grid; the single
                // notifyDataSetChanged below covers the whole rebuild.
                adapter.setNotifyOnChange(false);
                adapter.clear();
                for (AppInfo info : copy) {
                    adapter.add(info);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public final void onUpdateApps(String source, ArrayList<AppInfo> remove,
            ArrayList<AppInfo> add) {
        Logger.d("CustomGrid", "*************** onUpdateApps: " + this);

        ArrayList<AppInfo> now = items;
        // removeAll matches entries by AppInfo.equals. Only items changes here; the adapter keeps
        // what the last full update put in it.
        now.removeAll(remove);
        now.addAll(add);
    }

    @Override
    public final void onDetached() {
        Logger.d("CustomGrid", "*************** onDetached: " + this);

        items.clear();
    }

    protected final class GridAdapter extends ArrayAdapter<AppInfo> {

        private LayoutInflater inflater;

        public GridAdapter(Context context, List<AppInfo> list) {
            super(context, 0, list);

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Tagging the row view with its item lets a view such as GridItem bind itself in
            // setTag.
            convertView.setTag(getItem(position));
            return convertView;
        }
    }

}

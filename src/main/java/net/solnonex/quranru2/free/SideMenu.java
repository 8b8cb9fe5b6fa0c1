/*
 * Builds and handles a navigation drawer list. rebuildMenu fills the shared items list with the
 * entries its flags enable, in a fixed order, and records each entry's position in an index field.
 * MenuAdapter draws each row with a label, and picks the icon by matching the row position against
 * those fields. MenuClickListener matches a tapped position against the same fields to open a
 * screen or confirm a clear action. The index fields are the only link between a row and its
 * action, so any change to the row order has to go through rebuildMenu.
 */
package net.solnonex.quranru2.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SideMenu
{
    private MyApp app;
    private Activity activity;
    DrawerLayout drawer;
    ListView list;
    /**
     * This is the same list object the adapter reads, so rebuildMenu changes it in place and then
     * notifies the adapter.
     */
    ArrayList<String> items;
    MenuAdapter adapter;
    /**
     * Position of each entry in the list, or -1 when the entry is absent. -1 never equals a row
     * position, so an absent entry matches no row.
     */
    Integer rateIndex = -1;
    Integer favoritesIndex = -1;
    Integer historyIndex = -1;
    Integer settingsIndex = -1;
    Integer clearFavoritesIndex = -1;
    Integer clearHistoryIndex = -1;
    Integer infoIndex = -1;

    public SideMenu(Activity activity, MyApp app, DrawerLayout drawer, ListView list)
    {
        this.app = app;
        this.drawer = drawer;
        this.list = list;
        this.activity = activity;

        items = new ArrayList<String>();
        this.drawer.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        adapter = new MenuAdapter(this.app, R.layout.side_menu_list_item, items);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new MenuClickListener());
    }

    /**
     * The list starts empty, so nothing appears until this runs. Enabled entries get consecutive
     * positions in this order: favourites, history, settings, information, clear favourites, clear
     * history. Example: with only history and settings enabled, historyIndex is 0, settingsIndex
     * is 1 and all others are -1.
     */
    public void rebuildMenu(Boolean showFavorites, Boolean showHistory, Boolean showSettings, Boolean showInfo, Boolean showClearFavorites, Boolean showClearHistory)
    {
        // Every index is reset first, so an entry turned off since the last build no longer
        // matches its old position.
        rateIndex = -1;
        favoritesIndex = -1;
        historyIndex = -1;
        settingsIndex = -1;
        infoIndex = -1;
        clearFavoritesIndex = -1;
        clearHistoryIndex = -1;

        Integer index = -1;

        items.clear();

        if (showFavorites)
        {
            index++;
            items.add(app.getString(R.string.favorites));
            favoritesIndex = index;
        }

        if (showHistory)
        {
            index++;
            items.add(app.getString(R.string.history));
            historyIndex = index;
        }

        if (showSettings)
        {
            index++;
            items.add(app.getString(R.string.settings));
            settingsIndex = index;
        }

        if (showInfo)
        {
            index++;
            items.add(app.getString(R.string.information));
            infoIndex = index;
        }


        if (showClearFavorites)
        {
            index++;
            items.add(app.getString(R.string.clearfav));
            clearFavoritesIndex = index;
        }


        if (showClearHistory)
        {
            index++;
            items.add(app.getString(R.string.clearhist));
            clearHistoryIndex = index;
        }

        // Without this call the ListView keeps drawing the old rows.
        adapter.notifyDataSetChanged();
    }



    private class MenuClickListener implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Closes the drawer before the action starts, so it is not left open over the new
            // screen or dialog.
            drawer.closeDrawer(list);

            if (position == rateIndex)
            {
                Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getString(R.string.linktofull)));
                activity.startActivity(rate);
            }
            // These are separate ifs rather than else-ifs. Enabled positions are distinct and
            // absent ones are -1, so at most one branch runs per tap.
            if (position == favoritesIndex)
            {
                Intent favoritesIntent = new Intent(activity, FavActivity.class);
                // Screens are opened from the hosting activity for a result, with request code 0.
                activity.startActivityForResult(favoritesIntent, 0);
            }

            if (position == historyIndex)
            {
                Intent historyIntent = new Intent(activity, HistActivity.class);
                activity.startActivityForResult(historyIntent, 0);
            }

            if (position == settingsIndex)
            {
                Intent settingsIntent = new Intent(activity, SettingsActivity.class);
                activity.startActivityForResult(settingsIntent, 0);
            }

            // Clearing asks for confirmation first; cancelling or dismissing the dialog changes
            // nothing.
            if (position == clearFavoritesIndex)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("").setMessage(activity.getString(R.string.clearfav)).setCancelable(true).setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The stored favourites are cleared before the screen's own list, so the
                        // two agree afterwards. The cast requires the hosting activity to be a
                        // FavActivity whenever this entry is enabled; any other activity throws
                        // ClassCastException here.
                        app.getDatabase().clearFavorites();
                        ((FavActivity) activity).clearFavorites();
                        Toast.makeText(app, activity.getText(R.string.favoritescleared), Toast.LENGTH_SHORT).show();

                    }
                }).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                }).setIcon(R.drawable.ic_cancel_white_36dp);
                AlertDialog alert = builder.create();
                alert.show();
            }


            if (position == clearHistoryIndex)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("").setMessage(activity.getString(R.string.clearhist)).setCancelable(true).setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Same order and precondition as clearing favourites, with HistActivity as
                        // the required host.
                        app.getDatabase().clearHistory();
                        ((HistActivity) activity).clearHistory();
                        Toast.makeText(app, activity.getText(R.string.historycleared), Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                }).setIcon(R.drawable.ic_cancel_white_36dp);
                AlertDialog alert = builder.create();
                alert.show();
            }


            if (position == infoIndex)
            {
                // Unlike the other screens, this intent is built from the application context
                // rather than the activity, though it is still started from the activity.
                Intent infoIntent = new Intent(app, AboutActivity.class);
                activity.startActivityForResult(infoIntent, 0);
            }
        }
    }




    public class MenuAdapter extends ArrayAdapter<String>
    {

        public MenuAdapter(Context context, int resource, ArrayList<String> objects)
        {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflates a new row on every call instead of reusing convertView, so each row's icon
            // is set afresh and never carries over from another entry.
            LayoutInflater inflater = activity.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.side_menu_list_item, parent, false);
            TextView name = (TextView) rowView.findViewById(R.id.row_rowlabel);
            name.setText(items.get(position));
            name.setTextColor(ContextCompat.getColor(app, R.color.blacktext));
            if (position == rateIndex)
            {
                name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear_white_36dp, 0, 0, 0);
            }

            if (position == favoritesIndex)
            {
                name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_folder_special_white_36dp, 0, 0, 0);
            }
            if (position == historyIndex)
            {
                name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_history_white_36dp, 0, 0, 0);
            }
            if (position == settingsIndex)
            {
                name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_settings_white_36dp, 0, 0, 0);
            }
            if (position == infoIndex)
            {
                name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_outline_white_36dp, 0, 0, 0);
            }
            // Both clear entries share the cancel icon; only the label tells them apart.
            if (position == clearFavoritesIndex)
            {
                name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cancel_white_36dp, 0, 0, 0);
            }

            if (position == clearHistoryIndex)
            {
                name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cancel_white_36dp, 0, 0, 0);
            }

            // Space in pixels between the icon and the label.
            name.setCompoundDrawablePadding(16);
            return rowView;
        }
    }
}

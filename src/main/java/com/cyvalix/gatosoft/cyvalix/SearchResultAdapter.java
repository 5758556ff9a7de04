/*
 * Turns a list of ResultProperty rows into list views, showing only each row's title. It keeps the
 * caller's list itself rather than a copy, so the caller must set a new adapter or notify it after
 * changing that list. Item ids are just row positions.
 */
package com.cyvalix.gatosoft.cyvalix;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    // Tanımlamalar
    private LayoutInflater mInflater;
    private List<ResultProperty> mMp3List;

    public SearchResultAdapter(Activity activity, List<ResultProperty> muzikler) {
        mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMp3List =  muzikler;
    }

    public int getCount() {
        return mMp3List.size();
    }

    public ResultProperty getItem(int position) {
        return mMp3List.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        View satirView;
        // A new row is inflated on every call and convertView is not reused.
        satirView = mInflater.inflate(R.layout.search_list_row, null);

        final ResultProperty mp3 = mMp3List.get(position);

        // If the title view is missing or setting it throws, the exception is ignored and the row
        // is returned without a title.
        try{
            // Mp3 Adı
            final TextView tv_mp3Title = satirView.findViewById(R.id.tv_mp3Title);
            tv_mp3Title.setText(mp3.getTitle());
        }
        catch (Exception ex){

        }

        return satirView;
    }
}

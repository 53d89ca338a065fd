/*
 * Lets the player pick one of 55 numbered card backs from a grid and saves the choice in the
 * default shared preferences. Backs are named "1" to "55", and a grid position is always the name
 * minus one, both when onCreateView reads the stored name and when a tap writes a new one. The
 * inner adapter loads each back's image through AssetLoader and highlights the cell at
 * selectedCardBackPosition. A tap updates that field and redraws the grid.
 */
package com.ixdaria.cardgame.ui.options;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.ixdaria.android.AssetLoader;
import com.ixdaria.android.view.AstarFullscreenFragment;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.dependencies.DependencyInjector;

public class CardBackFragment extends AstarFullscreenFragment {
    /**
     * Zero-based grid position of the chosen back; the stored name is this value plus one.
     */
    private int selectedCardBackPosition;

    public CardBackFragment() {
        this.selectedCardBackPosition = 0;
    }

    /**
     * Asset path for a back, e.g. the name "12" gives a path ending in CardBack-12.png.
     */
    public static String cardBackImageFileName(String name) {
        return "libCardGameUI/images/cards/backs/CardBack-" + name + ".png";
    }

    public static String cardBackImageUri(String name) {
        return "assets://" + cardBackImageFileName(name);
    }

    @Override
    public void onResume() {
        super.onResume();

        final AppCompatActivity activity = (AppCompatActivity)this.getActivity();
        activity.getSupportActionBar().setTitle("Card Backs");
    }

    @Override
    public int getLayoutId() {
        return R.layout.card_back_grid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        final GridView gridView = view.findViewById(R.id.cardBackGridView);

        // The adapter reads selectedCardBackPosition when it draws, so the value read from
        // preferences below is already set for the first draw.
        gridView.setAdapter(new CardBackImageAdapter(view.getContext()));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                CardBackFragment.this.selectedCardBackPosition = position;

                // Redraw the cells so the selection highlight moves
                gridView.invalidateViews();

                // Turns the position back into a name, e.g. position 11 is stored as "12".
                final String newCardBackName = Integer.toString(CardBackFragment.this.selectedCardBackPosition + 1);

                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(gridView.getContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ASCardBackNameKey", newCardBackName);
                // commit writes the preference before returning.
                editor.commit();
            }
        });

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        // Reads the stored name, defaulting to "1", e.g. "12" gives position 11; the stored value
        // must be an integer string for parseInt to accept it.
        this.selectedCardBackPosition = Integer.parseInt(prefs.getString("ASCardBackNameKey", "1")) - 1;

        gridView.setClipToPadding(false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public class CardBackImageAdapter extends BaseAdapter {
        private Context context;
        private AssetLoader assetLoader;

        public CardBackImageAdapter(Context c) {
            this.context = c;

            DependencyInjector.requestInjection(this, AssetLoader.class);
        }

        @Override
        public int getCount() {
            // Fixed number of card backs, named 1 to 55.
            return 55;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View container;

            // Recycled cells keep their views, and only the highlight and image are reset below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.card_back_item, null);
                container = convertView.findViewById(R.id.card_back_container);
            } else {
                container = convertView.findViewById(R.id.card_back_container);
            }

            if (position == CardBackFragment.this.selectedCardBackPosition) {
                container.setBackgroundColor(CardBackFragment.this.getResources().getColor(R.color.astartheme_color));
            } else {
                container.setBackgroundColor(Color.TRANSPARENT);
            }

            final ImageView imageView = convertView.findViewById(R.id.card_back_image);

            // Position 0 loads CardBack-1.png.
            final String imageUri = CardBackFragment.cardBackImageFileName(Integer.toString(position + 1));
            this.assetLoader.loadAssetIntoImageView(imageUri, true, imageView);

            return convertView;
        }

        public void setAssetLoader(AssetLoader assetLoader) {
            this.assetLoader = assetLoader;
        }
    }
}

/*
 * Lets the player pick a card face set from a grid of preview images and saves the set's name in
 * the default shared preferences. cardFaceNames fixes both the grid order and the mapping from
 * grid position to stored set name. onCreateView turns the stored name back into a position, and a
 * tap stores the name at the tapped position and then redraws the grid. The inner adapter decodes
 * each preview straight from the app's assets and labels it with labelTextForCardFaceSetName.
 */
package com.ixdaria.cardgame.ui.options;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.view.AstarFullscreenFragment;
import com.ixdaria.cardgame.ui.R;

import java.io.IOException;
import java.io.InputStream;

public class CardFaceFragment extends AstarFullscreenFragment {
    /**
     * Index into cardFaceNames of the chosen set.
     */
    private int selectedCardFacePosition;
    private String[] cardFaceNames;

    /**
     * Returns the display label for a set name; any name other than v1 to v5 gets "???".
     */
    public static String labelTextForCardFaceSetName(String cardFaceSetName) {
        if (cardFaceSetName.equals("v1")) {
            return "Classic";
        } else if (cardFaceSetName.equals("v2")) {
            return "Fresh (big text)";
        } else if (cardFaceSetName.equals("v3")) {
            return "Fresh (medium text)";
        } else if (cardFaceSetName.equals("v4")) {
            return "Simple";
        } else if (cardFaceSetName.equals("v5")) {
            return "Fresh (small text)";
        } else {
            return "???";
        }
    }

    public CardFaceFragment() {
        // The array order is the grid order, and positions index into it.
        this.cardFaceNames = new String[] { "v5", "v3", "v2", "v1", "v4" };
        this.selectedCardFacePosition = 0;
    }

    @Override
    public void onResume() {
        super.onResume();

        final AppCompatActivity activity = (AppCompatActivity)this.getActivity();
        activity.getSupportActionBar().setTitle("Card Style");
    }

    @Override
    public int getLayoutId() {
        return R.layout.card_face_grid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        final GridView gridView = view.findViewById(R.id.cardFaceGridView);

        // Screens narrower than 540 dp get two columns; wider screens keep the column count set by
        // the layout.
        if (AndroidUtils.getDisplayMetrics().widthPixels < AndroidUtils.convertDpToPixel(540.0)) {
            gridView.setNumColumns(2);
        }

        gridView.setAdapter(new CardBackImageAdapater(view.getContext()));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter reads this field when it redraws, so invalidating the grid moves the
                // highlight to the tapped cell.
                CardFaceFragment.this.selectedCardFacePosition = position;

                // Redraw the cells so the selection highlight moves
                gridView.invalidateViews();

                // Position 0 stores "v5", position 1 stores "v3", and so on in array order.
                final String newCardFaceSetName = CardFaceFragment.this.cardFaceNames[CardFaceFragment.this.selectedCardFacePosition];

                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(gridView.getContext());
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ASCardFaceSetNameKey", newCardFaceSetName);
                editor.commit();
            }
        });

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        // With nothing stored the table draws "v3" (CardTextureManager), so that one is chosen.
        final String cardFaceSetName = prefs.getString("ASCardFaceSetNameKey", "v3");

        // A stored name that is not in the array leaves the position at 0, so "v5" is highlighted.
        this.selectedCardFacePosition = 0;
        for (int i = 0; i < CardFaceFragment.this.cardFaceNames.length; i++) {
            if (cardFaceSetName.equals(this.cardFaceNames[i])) {
                this.selectedCardFacePosition = i;
                break;
            }
        }

        gridView.setClipToPadding(false);

        return view;
    }

    public class CardBackImageAdapater extends BaseAdapter {
        private Context context;

        public CardBackImageAdapater(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // One cell for each set name.
            return CardFaceFragment.this.cardFaceNames.length;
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
            final View container;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.card_face_item, null);
                container = convertView.findViewById(R.id.card_face_container);
            } else {
                container = convertView.findViewById(R.id.card_face_container);
            }

            if (position == CardFaceFragment.this.selectedCardFacePosition) {
                container.setBackgroundColor(CardFaceFragment.this.getResources().getColor(R.color.astartheme_color));
            } else {
                container.setBackgroundColor(Color.TRANSPARENT);
            }

            final ImageView imageView = convertView.findViewById(R.id.card_face_image);

            final String cardFaceSetName = CardFaceFragment.this.cardFaceNames[position];

            // The preview is decoded synchronously on every getView call, and a missing asset
            // stops with a RuntimeException.
            InputStream cardFaceStream = null;
            try {
                cardFaceStream = this.context.getAssets().open("libCardGameUI/images/cards/fronts/CardFaces-" + cardFaceSetName + ".png");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            // Marks the asset as drawn for 480 dpi and asks for the device density, so the decoder
            // scales the image, e.g. by 240 / 480 = 0.5 on a 240 dpi screen.
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = DisplayMetrics.DENSITY_XXHIGH;
            options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
            final Bitmap originalBitmap = BitmapFactory.decodeStream(cardFaceStream, null, options);
            // The stream is closed once the image is decoded, and any failure to close is ignored.
            try {
                cardFaceStream.close();
            } catch (IOException ignored) {
            }

            imageView.setImageDrawable(new BitmapDrawable(context.getResources(), originalBitmap));

            final TextView cardFaceLabel = convertView.findViewById(R.id.card_face_label);
            // The label comes from the set name at this position, e.g. position 0 shows "Fresh
            // (small text)".
            cardFaceLabel.setText(CardFaceFragment.labelTextForCardFaceSetName(cardFaceSetName));
            cardFaceLabel.setTextColor(Color.WHITE);

            return convertView;
        }
    }
}

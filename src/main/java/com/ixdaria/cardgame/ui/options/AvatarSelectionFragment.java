/*
 * Shows the avatars the delegate offers as a sectioned grid built on a ListView, and reports a
 * changed choice back when the screen pauses. onCreate builds the section list: an optional
 * custom-image section first, then the default avatar sets. onCreateView waits until the list has
 * been measured, then works out the column count and the row where each section starts. The inner
 * adapter reads those values to map list rows to section headers and image cells. Taps update
 * selectedAvatarId and the highlight, and onPause compares that id with oldSelectedAvatarId before
 * sending an analytics event and telling the delegate.
 */
package com.ixdaria.cardgame.ui.options;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdaria.accountclient.AvatarSelectionUIDelegate;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.AssetLoader;
import com.ixdaria.android.analytics.Analytics;
import com.ixdaria.android.util.LayoutUtils;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.ui.CardGamePlayerImageService;
import com.ixdaria.multiplayer.ui.MultiplayerMenuFragment;
import com.galroren.json.JsonArray;
import com.galroren.json.JsonObject;
import com.galroren.util.Function;
import com.galroren.util.Tuple;

import java.util.HashMap;
import java.util.Map;

public class AvatarSelectionFragment extends MultiplayerMenuFragment {
    private AvatarSelectionUIDelegate delegate;
    private Analytics analytics;
    /**
     * Marker id for the delegate's own image; it sits in an items list like any avatar id, and
     * onPause reports it as null.
     */
    private static final String CustomImage = "custom-image";
    private CardGamePlayerImageService cardGamePlayerImageService;
    private ListView avatarSelectionGridListView;
    private String selectedAvatarId;
    /**
     * Last id reported to the delegate; it stays null until the deferred setup in onCreateView
     * runs, which keeps onPause from reporting before then.
     */
    private String oldSelectedAvatarId;
    /**
     * Each entry is an object with an "items" array of avatar ids; default sets also carry a
     * "name", which the adapter uses to tell them apart from the custom section.
     */
    private JsonArray sections;
    /**
     * List row of each section's header, in section order, filled in onCreateView.
     */
    private int[] rowIndexForSection;
    private int columnCount;
    private int rowCount;

    public AvatarSelectionFragment() {
        // Placeholder choice until onCreateView replaces it with the delegate's current selection.
        this.selectedAvatarId = "avatar-people1-1";
        // Asks the injector for the image service and analytics, matched by the names given.
        DependencyInjector.requestInjection(this, "CardGamePlayerImageService", "cardGamePlayerImageService");
        DependencyInjector.requestInjection(this, "Analytics", "analytics");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments bundle must carry the delegate under the key "delegate".
        this.delegate = (AvatarSelectionUIDelegate)this.getArguments().getSerializable("delegate");

        this.sections = new JsonArray();

        // The custom section is added first, so its rows sit at the top of the list.
        if (this.delegate.hasCustomImage()) {
            final JsonObject jo = new JsonObject();
            // Builds a one-item array from JSON text that holds only the marker id.
            jo.put("items", new JsonArray("[\"" + CustomImage + "\"]"));
            this.sections.add(jo);
        }

        final JsonArray json = CardGamePlayerImageService.getDefaultAvatarsJson();
        for (int i = 0; i < json.length(); i++) {
            this.sections.add(json.get(i));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        final AppCompatActivity activity = (AppCompatActivity)this.getActivity();
        activity.getSupportActionBar().setTitle(this.delegate.uiTitle());
    }

    @Override
    public int getLayoutId() {
        return R.layout.avatar_selection_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        this.avatarSelectionGridListView = view.findViewById(R.id.avatarSelectionGridListView);

        // Deferred until the list has been laid out, so that its width and height are real values
        // rather than zero.
        this.avatarSelectionGridListView.post(() -> {
            final Rect usableRect = LayoutUtils.createInsetRect(avatarSelectionGridListView.getWidth(),
                                                                avatarSelectionGridListView.getHeight());

            // The adapter reads columnCount, rowIndexForSection and rowCount from this fragment,
            // so those fields are filled further down in this same runnable.
            final AvatarListAdapter adapter = new AvatarListAdapter(view.getContext());
            adapter.setDelegate(AvatarSelectionFragment.this.delegate);
            adapter.setSections(AvatarSelectionFragment.this.sections);

            avatarSelectionGridListView.setAdapter(adapter);

            AvatarSelectionFragment.this.selectedAvatarId = AvatarSelectionFragment.this.delegate.currentAvatarSelection();
            // A null current selection means the delegate's custom image is in use.
            if (AvatarSelectionFragment.this.selectedAvatarId == null) {
                AvatarSelectionFragment.this.selectedAvatarId = CustomImage;
            }

            // Baseline for the change check in onPause.
            AvatarSelectionFragment.this.oldSelectedAvatarId = AvatarSelectionFragment.this.selectedAvatarId;

            // Finds the section and position of the selected id; both stay 0 if the id is absent,
            // which scrolls to the first image row.
            int sectionIndex = 0;
            int imageIndex = 0;
            for (int i = 0; i < AvatarSelectionFragment.this.sections.length(); i++) {
                final JsonArray items = AvatarSelectionFragment.this.sections.getJsonObject(i).getJsonArray("items");
                for (int j = 0; j < items.length(); j++) {
                    if (items.getString(j).equals(AvatarSelectionFragment.this.selectedAvatarId)) {
                        sectionIndex = i;
                        imageIndex = j;

                        break;
                    }
                }

                if (sectionIndex > 0 || imageIndex > 0) {
                    break;
                }
            }

            int imageSizeInPixels = AndroidUtils.dimenResourceInPixels(R.dimen.avatar_selection_image_size);
            // Counts the whole images that fit across, e.g. a usable width of 1000 px with 200 px
            // images gives 5 columns.
            AvatarSelectionFragment.this.columnCount = usableRect.width() / imageSizeInPixels;

            AvatarSelectionFragment.this.rowIndexForSection = new int[AvatarSelectionFragment.this.sections.length()];

            int currentRow = 0;

            // Each section takes one header row plus as many rows as its items need
            for (int i = 0; i < AvatarSelectionFragment.this.sections.length(); i++) {
                AvatarSelectionFragment.this.rowIndexForSection[i] = currentRow;
                // 1 + ((n - 1) / columns) + 1 is the header plus ceil(n / columns) image rows,
                // e.g. 7 items in 3 columns take 1 + 2 + 1 = 4 rows.
                currentRow += 1 + ((AvatarSelectionFragment.this.sections.getJsonObject(i).getJsonArray("items").length() - 1) / AvatarSelectionFragment.this.columnCount) + 1;
            }

            // Total row count, which the adapter returns from getCount.
            AvatarSelectionFragment.this.rowCount = currentRow;

            avatarSelectionGridListView.setClipToPadding(false);
            // Scrolls so that the row holding the current choice is shown.
            avatarSelectionGridListView.setSelection(adapter.getPositionForImage(sectionIndex, imageIndex));
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reports only when the choice has changed since the last report.
        if (this.oldSelectedAvatarId != null && !this.selectedAvatarId.equals(this.oldSelectedAvatarId)) {
            final JsonObject[] sections = (JsonObject[]) this.sections.toArray(new JsonObject[0]);
            String newAvatarSetName = null;
            // Looks up the name of the section that holds the new id; the custom section has no
            // name, so the result stays null for it.
            for (final JsonObject section : sections) {
                final String[] sectionAvatars = (String[]) section.getJsonArray("items").toArray(new String[0]);
                for (final String avatarName : sectionAvatars) {
                    if (this.selectedAvatarId.equals(avatarName)) {
                        newAvatarSetName = section.optString("name", null);
                    }
                }
            }

            if (newAvatarSetName == null) {
                // Analytics receives the text "null" when no named set holds the choice.
                newAvatarSetName = "null";
            }

            final Map<String, Object> analyticsEventProperties = new HashMap<>();
            analyticsEventProperties.put("Avatar", this.selectedAvatarId);
            analyticsEventProperties.put("Group", newAvatarSetName);
            this.analytics.trackEvent("SelectedAvatar", analyticsEventProperties);

            // The custom-image marker is passed on as null, mirroring how a null current selection
            // is read in onCreateView.
            this.delegate.avatarSelectionChanged(this.oldSelectedAvatarId, this.selectedAvatarId == null || !this.selectedAvatarId.equals(AvatarSelectionFragment.CustomImage) ? this.selectedAvatarId : null);
            // Moving the baseline keeps a later pause with no new taps from reporting again.
            this.oldSelectedAvatarId = this.selectedAvatarId;
        }
    }

    @Override
    public String getTitle() {
        return this.delegate.uiTitle();
    }

    public void setCardGamePlayerImageService(CardGamePlayerImageService cardGamePlayerImageService) {
        this.cardGamePlayerImageService = cardGamePlayerImageService;
    }

    @Override
    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }

    /**
     * Adapter that gives one list row to each section header and one to each row of images; all
     * layout values come from the fragment fields set in onCreateView.
     */
    public class AvatarListAdapter extends BaseAdapter {
        private Context context;
        private JsonArray sections;
        private AvatarSelectionUIDelegate delegate;
        private AssetLoader assetLoader;
        private Drawable customImage;

        public AvatarListAdapter(Context context) {
            this.context = context;

            // Asks the injector for an AssetLoader; getView needs it set before it loads default
            // avatars.
            DependencyInjector.requestInjection(this, AssetLoader.class);
        }

        @Override
        public int getCount() {
            return AvatarSelectionFragment.this.rowCount;
        }

        @Override
        public Object getItem(final int index) {
            return null;
        }

        @Override
        public long getItemId(final int index) {
            return 0;
        }

        /**
         * List row of image j in section i is the section's header row, plus one, plus the image's
         * row within the section, e.g. start row 4, image 5 and 3 columns give 4 + 1 + 1 = 6.
         */
        public int getPositionForImage(int i, int j) {
            return AvatarSelectionFragment.this.rowIndexForSection[i] + 1 + (j / AvatarSelectionFragment.this.columnCount);
        }

        @Override
        public int getViewTypeCount() {
            // The four types are named header, custom header, named image row and custom image
            // row, numbered 0 to 3 by getItemViewType.
            return 4;
        }

        /**
         * Returns the last section whose header row is at or before row i, e.g. start rows {0, 4,
         * 8} and row 5 stop the loop at 2, which gives section 1.
         */
        protected int getSectionIndex(int i){
            int sectionIndex = 0;
            while (sectionIndex < this.sections.length() && i >= AvatarSelectionFragment.this.rowIndexForSection[sectionIndex]) {
                sectionIndex++;
            }

            sectionIndex--;

            return sectionIndex;
        }

        @Override
        public int getItemViewType(int i) {
            int sectionIndex = getSectionIndex(i);

            // Sections with a "name" are default avatar sets; the custom section has no name.
            final boolean isDefaultAvatar = this.sections.getJsonObject(sectionIndex).has("name");
            if (i == AvatarSelectionFragment.this.rowIndexForSection[sectionIndex]) {
                return isDefaultAvatar ? 0 : 1;
            }
            return isDefaultAvatar ? 2 : 3;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {
            final LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int sectionIndex = this.getSectionIndex(index);

            final JsonObject section = this.sections.getJsonObject(sectionIndex);
            final boolean isDefaultAvatar = section.has("name");
            // A row equal to its section's start row is that section's header.
            if (index == AvatarSelectionFragment.this.rowIndexForSection[sectionIndex]) {
                if (isDefaultAvatar) {
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.avatar_selection_header, null);
                    }
                    final TextView sectionHeaderLabel = convertView.findViewById(R.id.avatarSelectionSectionHeaderLabel);
                    final View sectionHeaderBottomBorder = convertView.findViewById(R.id.avatarSelectionSectionHeaderBottomBorder);
                    sectionHeaderLabel.setText(section.getString("name"));
                } else {
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.avatar_selection_custom_header, null);
                    }
                }
                return convertView;
            }

            // A new row gets one item view per column, each with the shared click listener;
            // recycled rows already have both.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.avatar_selection_row, null);
                for (int j = 0; j < AvatarSelectionFragment.this.columnCount; j++) {
                    inflater.inflate(R.layout.avatar_selection_item, (ViewGroup) convertView, true);
                }

                for (int j = 0; j < AvatarSelectionFragment.this.columnCount; j++) {
                    ((ViewGroup) convertView).getChildAt(j).setOnClickListener(this.containerViewOnClickListener);
                }
            }

            for (int i = 0; i < AvatarSelectionFragment.this.columnCount; i++) {
                final View container = ((ViewGroup) convertView).getChildAt(i);

                final ImageView imageView = (ImageView) container;

                // Index of this cell's avatar within the section, e.g. 3 columns, start row 4, row
                // 6 and cell 2 give 3 * 1 + 2 = 5.
                final int itemIndex = AvatarSelectionFragment.this.columnCount * (index - AvatarSelectionFragment.this.rowIndexForSection[sectionIndex] - 1) + i;
                if (itemIndex < section.getJsonArray("items").length()) {
                    final String itemName = section.getJsonArray("items").getString(itemIndex);
                    if (isDefaultAvatar) {
                        final String imageFileName = CardGamePlayerImageService.avatarImageFileName(itemName);
                        // Default avatars load their image file through the asset loader by avatar
                        // name.
                        this.assetLoader.loadAssetIntoImageView(imageFileName, true, imageView);
                    } else {
                        // The custom image is fetched once through the delegate and then kept in
                        // customImage for later rows.
                        if (this.customImage != null) {
                            imageView.setImageDrawable(this.customImage);
                        } else {
                            this.delegate.customImageWithCallback(new Function<Tuple<Boolean, Drawable>>() {
                                @Override
                                public void run(Tuple<Boolean, Drawable> p) {
                                    // Only a successful callback sets the image and fills the
                                    // cache.
                                    if (p.getItem1()) {
                                        AvatarListAdapter.this.customImage = p.getItem2();
                                        imageView.setImageDrawable(p.getItem2());
                                    }
                                }
                            });
                        }
                    }

                    // The highlight is derived from selectedAvatarId on every call, so recycled
                    // rows show the right state.
                    if (itemName.equals(AvatarSelectionFragment.this.selectedAvatarId)) {
                        container.setBackgroundColor(AvatarSelectionFragment.this.getResources().getColor(R.color.astartheme_color));
                    } else {
                        container.setBackgroundColor(0);
                    }

                    // The tag carries the avatar id that the click listener reads.
                    container.setTag(itemName);
                } else {
                    // Cells past the end of the section are blanked, any pending asset load is
                    // cancelled, and the tag is cleared so that taps on them do nothing.
                    this.assetLoader.cancelLoadAssetIntoImageView(imageView);
                    imageView.setImageDrawable(null);
                    container.setBackgroundColor(0);
                    container.setTag(null);
                }
            }
            return convertView;
        }

        /**
         * Moves the highlight by clearing every child of every visible row and then colouring the
         * tapped cell; rows that are off screen get the correct state from getView when they are
         * shown.
         */
        private View.OnClickListener containerViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String avatarName = (String)view.getTag();

                if (avatarName != null) {
                    AvatarSelectionFragment.this.selectedAvatarId = avatarName;

                    for (int i = 0; i < AvatarSelectionFragment.this.avatarSelectionGridListView.getChildCount(); i++) {
                        final ViewGroup row = (ViewGroup) AvatarSelectionFragment.this.avatarSelectionGridListView.getChildAt(i);

                        for (int j = 0; j < row.getChildCount(); j++) {
                            row.getChildAt(j).setBackgroundColor(0);
                        }
                    }

                    view.setBackgroundColor(AvatarSelectionFragment.this.getResources().getColor(R.color.astartheme_color));
                }
            }
        };

        public void setDelegate(AvatarSelectionUIDelegate delegate) {
            this.delegate = delegate;
        }

        public void setSections(JsonArray sections) {
            this.sections = sections;
        }

        public void setAssetLoader(AssetLoader assetLoader) {
            this.assetLoader = assetLoader;
        }
    }
}

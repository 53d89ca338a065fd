/*
 * Shows the player's statistics as a scrolling list under a time-played header, with single-player
 * and multiplayer values side by side. On each resume the activity reads counters from the
 * injected store and turns them into sections of named values, each with optional ancillary text
 * and footnotes, then hands them to the adapter. The adapter flattens the sections into rows: one
 * title row per section, one row per value, and one footer row for that section's footnotes. It
 * maps each position back to its section by walking the row counts. Subclasses can reshape the
 * list by overriding the section factory methods or by returning extra custom sections.
 */
package com.ixdaria.cardgame.ui.statistics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdaria.android.view.AstarActivity;
import com.ixdaria.cardgame.statistics.StatisticsStore;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.dependencies.DependencyInjector;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatterBuilder;

public class StatisticsActivity extends AstarActivity {

    /**
     * Source of every value shown. It must be set before onResume, because refreshStatisticsList
     * reads from it at once.
     */
    StatisticsStore statisticsStore;

    StatisticsListAdapter statisticsListAdapter;
    View timePlayedHeaderView;
    NumberFormat percentFormat;
    NumberFormat decimalFormat;
    NumberFormat statValueFormat;

    public StatisticsActivity() {
        DependencyInjector.requestInjection(this, "StatisticsStore", "statisticsStore");

        statisticsListAdapter = new StatisticsListAdapter();

        // Percent format, always in US style: 0.75 becomes "75.0%", and 0 becomes "0.0%" because
        // both fraction-digit limits are 1.
        percentFormat = NumberFormat.getPercentInstance(Locale.US);
        percentFormat.setMaximumFractionDigits(1);
        percentFormat.setMinimumFractionDigits(1);

        // Always one decimal place, so 12 / 8.0 shows as "1.5" and 2.0 as "2.0".
        decimalFormat = NumberFormat.getNumberInstance(Locale.US);
        decimalFormat.setMaximumFractionDigits(1);
        decimalFormat.setMinimumFractionDigits(1);

        // Plain counts with US grouping, for example 1234 becomes "1,234".
        statValueFormat = NumberFormat.getNumberInstance(Locale.US);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();
        getSupportActionBar().setTitle("Statistics");

        setContentView(R.layout.activity_statistics);

        // The header is inflated separately and kept in a field so refreshStatisticsList can
        // update its text later.
        timePlayedHeaderView = getLayoutInflater().inflate(R.layout.statistics_time_played, null);

        ListView statisticsListView = findViewById(R.id.statisticsListView);
        // The header is added before setAdapter, which older ListView versions require. It scrolls
        // with the rows but is not one of the adapter's positions.
        statisticsListView.addHeaderView(timePlayedHeaderView);
        statisticsListView.setAdapter(statisticsListAdapter);
        // With clipping off, rows scroll through the padding that applyInsets sets, rather than
        // being cut at the inset edges.
        statisticsListView.setClipToPadding(false);
    }

    @Override
    protected void applyInsets(Rect rect) {
        super.applyInsets(rect);

        ListView statisticsListView = findViewById(R.id.statisticsListView);
        // Window insets become list padding, so the first and last rows can be scrolled clear of
        // system bars.
        statisticsListView.setPadding(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the reference to the inflated header so it is not held after the activity is
        // destroyed.
        timePlayedHeaderView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds on every resume, so stats recorded while another screen was showing appear when
        // the user comes back.
        refreshStatisticsList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.statistics, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen. Every item, including unhandled ones, returns true as
        // consumed.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        else if (item.getItemId() == R.id.action_reset) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

            // Reset is confirmed first. The positive button clears the store and redraws at once,
            // and Cancel does nothing beyond dismissing the dialog.
            builder1.setMessage("Are you sure that you want to reset all statistics?")
                    .setPositiveButton("Reset Stats", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            statisticsStore.resetStats();
                            refreshStatisticsList();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

            builder1.create().show();
        }

        return true;
    }

    protected void refreshStatisticsList() {
        // Needs onCreate to have run, because timePlayedHeaderView is dereferenced here.
        TextView timePlayedTextView = timePlayedHeaderView.findViewById(R.id.timePlayedTextView);
        // The total is passed to formatTimePlayed, which treats it as milliseconds.
        String timePlayedText = formatTimePlayed(statisticsStore.getTotalStatValue("TimePlayed"));
        timePlayedTextView.setText(timePlayedText);

        List<StatisticsSection> sections = setupStatisticsSections();
        // Passing new sections also renumbers the footnotes and notifies the list.
        statisticsListAdapter.setSections(sections);
    }

    /**
     * Example: 3,725,000 ms is under a day, so no day field is added, and it prints "1 hr 2 min 5
     * sec". Zero or negative time shows "---".
     */
    protected String formatTimePlayed(long timePlayed) {
        if (timePlayed <= 0) {
            return "---";
        }

        // The dayTime type has no years or months, so long totals are expressed in days.
        Period p = new Period(timePlayed, PeriodType.dayTime());
        PeriodFormatterBuilder b = new PeriodFormatterBuilder().printZeroAlways();

        // Each larger unit is added only once the time reaches it, so leading zero units are left
        // out. printZeroAlways still prints inner zeros, as in "1 hr 0 min 5 sec".
        if (timePlayed >= DateUtils.DAY_IN_MILLIS) {
            b = b.appendDays().appendSuffix(" day").appendSeparator(" ");
        }

        if (timePlayed >= DateUtils.HOUR_IN_MILLIS) {
            b = b.appendHours().appendSuffix(" hr").appendSeparator(" ");
        }

        if (timePlayed >= DateUtils.MINUTE_IN_MILLIS) {
            b = b.appendMinutes().appendSuffix(" min").appendSeparator(" ");
        }

        // Normalizing carries overflow upward, for example 90 seconds into 1 min 30 sec.
        // Milliseconds are never printed.
        return b.appendSeconds().appendSuffix(" sec").toFormatter().print(p.normalizedStandard(PeriodType.dayTime()));
    }

    /**
     * Fixed order: games, streaks, hands, tricks, then custom sections. A factory that returns
     * null leaves its section out.
     */
    protected List<StatisticsSection> setupStatisticsSections() {
        List<StatisticsSection> sections = new ArrayList<>();

        StatisticsSection section = createGamesSection();

        if (section != null) {
            sections.add(section);
        }

        section = createStreaksSection();

        if (section != null) {
            sections.add(section);
        }

        section = createHandsSection();

        if (section != null) {
            sections.add(section);
        }

        section = createTricksSection();

        if (section != null) {
            sections.add(section);
        }

        sections.addAll(createCustomSections());

        return sections;
    }

    /**
     * Hook for subclasses. It must return a list, never null, because addAll is called on the
     * result.
     */
    protected List<StatisticsSection> createCustomSections() {
        return new ArrayList<>();
    }

    protected StatisticsSection createTricksSection() {
        return createTotalledStatisticsSection("Tricks", Arrays.asList("TricksWon", "TricksLost"), Arrays.asList("Won", "Lost"), null);
    }

    protected StatisticsSection createHandsSection() {
        // The total only adds the listed keys, so won and lost hands share 100% between them.
        return createTotalledStatisticsSection("Hands", Arrays.asList("HandWon", "HandLost"), Arrays.asList("Won", "Lost"), null);
    }

    protected StatisticsSection createStreaksSection() {
        List<StatisticsValue> values = new ArrayList<>();

        values.add(createStatisticsValue("Longest Winning Streak", "LongestWinStreak", null));
        values.add(createStatisticsValue("Longest Losing Streak", "LongestLossStreak", null));

        BasicStatisticsValue value = new BasicStatisticsValue();
        value.setName("Current Streak");

        // The sign of CurrentStreak gives the letter and its absolute value gives the count. For
        // example, -3 shows "3L" and 0 shows "0W".
        long cs = Math.abs(statisticsStore.getStatValue("CurrentStreak", false));
        long csd = statisticsStore.getStatValue("CurrentStreak", false);
        value.setValue(false, String.format("%d%s", cs, (csd >= 0 ? "W" : "L")));

        cs = Math.abs(statisticsStore.getStatValue("CurrentStreak", true));
        csd = statisticsStore.getStatValue("CurrentStreak", true);
        value.setValue(true, String.format("%d%s", cs, (csd >= 0 ? "W" : "L")));

        values.add(value);

        return new StatisticsSection("Streaks", values);
    }

    protected StatisticsSection createGamesSection() {
        return createTotalledStatisticsSection("Games", Arrays.asList("GamesWon", "GamesLost"), Arrays.asList("Won", "Lost"), null);
    }

    /**
     * Builds one row per key and ends with a "Total" row. Example: won 3 and lost 1 give a total
     * of 4, rows "3 (75.0%)" and "1 (25.0%)", and "Total" shows 4 with no ancillary text. names
     * and any footnotes must be at least as long as keys.
     */
    protected StatisticsSection createTotalledStatisticsSection(String sectionName, List<String> keys, List<String> names, List<String> footnotes) {
        long total = 0;
        long multiTotal = 0;

        // Both totals are gathered in a first pass, because every row's percentage needs the final
        // sum.
        for (int i = 0; i < keys.size(); i++) {
            total += statisticsStore.getStatValue(keys.get(i), false);
            multiTotal += statisticsStore.getStatValue(keys.get(i), true);
        }

        List<StatisticsValue> values = new ArrayList<>();

        for (int i = 0; i < keys.size(); i++) {
            BasicStatisticsValue value = createStatisticsValue(names.get(i), keys.get(i), (footnotes == null ? null : footnotes.get(i)));
            // When a total is zero the percentage is forced to 0, avoiding a division by zero.
            value.setAncillaryValue(false, percentFormat.format(total > 0 ? statisticsStore.getStatValue(keys.get(i), false) / (double) total : 0));
            value.setAncillaryValue(true, percentFormat.format(multiTotal > 0 ? statisticsStore.getStatValue(keys.get(i), true) / (double) multiTotal : 0));

            values.add(value);
        }

        // No ancillary value is set here, so getView shows empty text instead of parentheses for
        // this row.
        BasicStatisticsValue value = new BasicStatisticsValue();
        value.setName("Total");
        value.setValue(false, statValueFormat.format(total));
        value.setValue(true, statValueFormat.format(multiTotal));

        values.add(value);

        return new StatisticsSection(sectionName, values);
    }

    protected BasicStatisticsValue createStatisticsValue(String name, String key, String footnote) {
        BasicStatisticsValue value = new BasicStatisticsValue();
        value.setName(name);
        value.setFootnoteText(footnote);
        value.setValue(false, statValueFormat.format(statisticsStore.getStatValue(key, false)));
        value.setValue(true, statValueFormat.format(statisticsStore.getStatValue(key, true)));

        return value;
    }

    /**
     * Divides the stat by all hands, ties included. Example: 12 over 8 hands shows "12 (1.5 /
     * hand)". With no hands it shows "0.0 / hand".
     */
    protected BasicStatisticsValue createAveragePerHandStatisticsValue(String name, String key, String footnote) {
        long handCountAll = statisticsStore.getStatValue("HandLost", false) + statisticsStore.getStatValue("HandTied", false) + statisticsStore.getStatValue("HandWon", false);
        long handCountMulti = statisticsStore.getStatValue("HandLost", true) + statisticsStore.getStatValue("HandTied", true) + statisticsStore.getStatValue("HandWon", true);

        BasicStatisticsValue value = new BasicStatisticsValue();
        value.setName(name);
        value.setFootnoteText(footnote);
        value.setValue(false, statValueFormat.format(statisticsStore.getStatValue(key, false)));
        value.setValue(true, statValueFormat.format(statisticsStore.getStatValue(key, true)));

        value.setAncillaryValue(false, String.format("%s / hand", decimalFormat.format(handCountAll > 0 ? statisticsStore.getStatValue(key, false) / (double) handCountAll : 0)));
        value.setAncillaryValue(true, String.format("%s / hand", decimalFormat.format(handCountMulti > 0 ? statisticsStore.getStatValue(key, true) / (double) handCountMulti : 0)));

        return value;
    }

    /**
     * Same hand count as the per-hand average, but shown as a percentage: 2 of 8 hands gives
     * "25.0%".
     */
    protected BasicStatisticsValue createPercentageOfHandsStatisticsValue(String name, String key, String footnote) {
        long handCountAll = statisticsStore.getStatValue("HandLost", false) + statisticsStore.getStatValue("HandTied", false) + statisticsStore.getStatValue("HandWon", false);
        long handCountMulti = statisticsStore.getStatValue("HandLost", true) + statisticsStore.getStatValue("HandTied", true) + statisticsStore.getStatValue("HandWon", true);

        BasicStatisticsValue value = new BasicStatisticsValue();
        value.setName(name);
        value.setFootnoteText(footnote);
        value.setValue(false, statValueFormat.format(statisticsStore.getStatValue(key, false)));
        value.setValue(true, statValueFormat.format(statisticsStore.getStatValue(key, true)));

        value.setAncillaryValue(false, percentFormat.format(handCountAll > 0 ? statisticsStore.getStatValue(key, false) / (double) handCountAll : 0));
        value.setAncillaryValue(true, percentFormat.format(handCountMulti > 0 ? statisticsStore.getStatValue(key, true) / (double) handCountMulti : 0));

        return value;
    }

    /**
     * The denominator is another stat named by total. Example: 5 against a total of 20 gives
     * "25.0%", and a zero total gives "0.0%".
     */
    protected BasicStatisticsValue createPercentageOfStatStatisticsValue(String name, String key, String total, String footnote) {
        long totalAll = statisticsStore.getStatValue(total, false);
        long totalMulti = statisticsStore.getStatValue(total, true);

        BasicStatisticsValue value = new BasicStatisticsValue();
        value.setName(name);
        value.setFootnoteText(footnote);
        value.setValue(false, statValueFormat.format(statisticsStore.getStatValue(key, false)));
        value.setValue(true, statValueFormat.format(statisticsStore.getStatValue(key, true)));

        value.setAncillaryValue(false, percentFormat.format(totalAll > 0 ? statisticsStore.getStatValue(key, false) / (double) totalAll : 0));
        value.setAncillaryValue(true, percentFormat.format(totalMulti > 0 ? statisticsStore.getStatValue(key, true) / (double) totalMulti : 0));

        return value;
    }

    public void setStatisticsStore(StatisticsStore statisticsStore) {
        this.statisticsStore = statisticsStore;
    }

    /**
     * Adapter positions start after the list's header view. Within each section, its first row is
     * the title, its last row holds the footnotes, and the rows between are its values in order.
     */
    public static class StatisticsListAdapter extends BaseAdapter {

        List<StatisticsSection> sections;
        /**
         * Footnote number for each value that has footnote text. BasicStatisticsValue does not
         * override equals, so these keys match by object identity.
         */
        Map<StatisticsValue, Long> footnotes;

        public StatisticsListAdapter() {
            sections = new ArrayList<>();
            footnotes = new HashMap<>();
        }

        public void setSections(List<StatisticsSection> sections) {
            this.sections = sections;

            footnotes = new HashMap<>();

            // Numbering runs across all sections starting at 1, so a footnote keeps a unique
            // number even when it appears in a later section.
            long index = 1L;

            for (StatisticsSection statisticsSection : this.sections) {
                for (StatisticsValue statisticsValue : statisticsSection.getValues()) {
                    if (statisticsValue.getFootnoteText() != null) {
                        footnotes.put(statisticsValue, index++);
                    }
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Walks sections, adding up row counts. Example: Games fills positions 0 to 4, so position
         * 6 falls in the next section. It returns null past the last row.
         */
        public StatisticsSection getSectionForPosition(int position) {
            int pos = 0;

            for (StatisticsSection statisticsSection : sections) {
                if (position < pos + statisticsSection.getNumberOfRows()) {
                    return statisticsSection;
                }

                pos += statisticsSection.getNumberOfRows();
            }

            return null;
        }

        /**
         * Sums the rows of earlier sections. If the section is not in the list, the loop ends and
         * the total row count is returned.
         */
        public int getStartPositionForSection(StatisticsSection statisticsSection) {
            int pos = 0;

            for (StatisticsSection s : sections) {
                if (s.equals(statisticsSection)) {
                    break;
                }

                pos += s.getNumberOfRows();
            }

            return pos;
        }

        public StatisticsValue getStatisticsValueForPosition(int position) {
            StatisticsSection section = getSectionForPosition(position);

            // This includes the header
            int sectionStartPosition = getStartPositionForSection(section);

            // Subtracting 1 skips the title row. Example: a section starting at 5, with position
            // 6, gives value index 0.
            return section.getValues().get(position - sectionStartPosition - 1);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            LayoutInflater vi = (LayoutInflater)viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Three types are used: 0 for a section title, 1 for a value row, and 2 for a footer.
            int viewType = getItemViewType(i);

            if (viewType == 0) {
                if (convertView == null) {
                    // The adapter reports three view types, so convertView is only ever a view of
                    // the same type. It can be reused as-is.
                    convertView = vi.inflate(R.layout.statistics_list_header, null);
                }

                StatisticsSection section = getSectionForPosition(i);

                TextView sectionTitleTextView = convertView.findViewById(R.id.sectionTitleTextView);
                sectionTitleTextView.setText(section.getSectionTitle());

                return convertView;
            }
            else if (viewType == 2) {
                if (convertView == null) {
                    convertView = vi.inflate(R.layout.statistics_list_footer, null);
                }

                StatisticsSection section = getSectionForPosition(i);

                // Lists each footnoted value of this section with its global number in
                // superscript. The text is empty when the section has none.
                StringBuilder footnoteTextBuilder = new StringBuilder();

                for (StatisticsValue statisticsValue : section.getValues()) {
                    if (statisticsValue.getFootnoteText() != null) {
                        footnoteTextBuilder.append("<sup><small>").append(footnotes.get(statisticsValue)).append("</small></sup> ");
                        footnoteTextBuilder.append(statisticsValue.getFootnoteText()).append("<br>");
                    }
                }

                TextView footnoteTextView = convertView.findViewById(R.id.footnoteTextView);
                footnoteTextView.setText(Html.fromHtml(footnoteTextBuilder.toString()));

                return convertView;
            }

            if (convertView == null) {
                convertView = vi.inflate(R.layout.statistics_list_item, null);
            }

            StatisticsSection section = getSectionForPosition(i);
            StatisticsValue statisticsValue = getStatisticsValueForPosition(i);

            // The index within the section sets the row shading further down.
            int valueIndex = section.getValues().indexOf(statisticsValue);

            CharSequence titleText = statisticsValue.getName();

            if (statisticsValue.getFootnoteText() != null) {
                titleText = Html.fromHtml(statisticsValue.getName() + " <sup><small>" + footnotes.get(statisticsValue) + "</small></sup>");
            }

            TextView statTitleTextView = convertView.findViewById(R.id.statTitleTextView);
            statTitleTextView.setText(titleText);

            TextView singlePlayerValueTextView = convertView.findViewById(R.id.singlePlayerValueTextView);
            singlePlayerValueTextView.setText(statisticsValue.getValue(false));

            TextView multiplayerValueTextView = convertView.findViewById(R.id.multiplayerValueTextView);
            multiplayerValueTextView.setText(statisticsValue.getValue(true));

            // Missing ancillary text shows as empty, and present text is wrapped in parentheses.
            String singlePlayerAncillaryValueText = (statisticsValue.getAncillaryValue(false) == null ? "" : String.format("(%s)", statisticsValue.getAncillaryValue(false)));
            TextView singlePlayerAncillaryValueTextView = convertView.findViewById(R.id.singlePlayerAncillaryValueTextView);
            singlePlayerAncillaryValueTextView.setText(singlePlayerAncillaryValueText);

            String multiplayerAncillaryValueText = (statisticsValue.getAncillaryValue(true) == null ? "" : String.format("(%s)", statisticsValue.getAncillaryValue(true)));
            TextView multiplayerAncillaryValueTextView = convertView.findViewById(R.id.multiplayerAncillaryValueTextView);
            multiplayerAncillaryValueTextView.setText(multiplayerAncillaryValueText);

            View contentView = convertView.findViewById(R.id.statItemContentView);

            // Rows alternate between two white overlays with alpha 30 and 10. The first value in
            // each section is the brighter one.
            if (valueIndex % 2 == 0) {
                contentView.setBackgroundColor(Color.argb(30, 255, 255, 255));
            }
            else {
                contentView.setBackgroundColor(Color.argb(10, 255, 255, 255));
            }

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so none can be selected or clicked.
            return false;
        }

        @Override
        public int getCount() {
            // Each section adds its values plus two rows, so the count includes titles and
            // footers.
            int count = 0;

            for (StatisticsSection section : sections) {
                count += section.getNumberOfRows();
            }

            return count;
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
        public int getViewTypeCount() {
            // Must match the three values getItemViewType returns.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            StatisticsSection section = getSectionForPosition(position);
            int startPosition = getStartPositionForSection(section);

            if (startPosition == position) {
                return 0;
            }
            else {
                // The last row of a section is its footer. A section always has at least two rows,
                // so its title and footer never fall on the same position.
                if (startPosition + section.getNumberOfRows() - 1 == position) {
                    return 2;
                }

            }

            return 1;
        }
    }

    public static class StatisticsSection {

        private String sectionTitle;
        private List<? extends StatisticsValue> values;

        public StatisticsSection(String sectionTitle, List<? extends StatisticsValue> values) {
            this.sectionTitle = sectionTitle;
            this.values = values;
        }

        /**
         * Example: three values make five rows.
         */
        public int getNumberOfRows() {
            // Includes the header + footer.
            return values.size() + 2;
        }

        public String getSectionTitle() {
            return this.sectionTitle;
        }

        public List<? extends StatisticsValue> getValues() {
            return this.values;
        }
    }

    /**
     * Stores display strings keyed by the multi flag: false for single-player, true for
     * multiplayer. A value or ancillary value never set reads as null.
     */
    public static class BasicStatisticsValue implements StatisticsValue {

        Map<Boolean, String> values;
        String name;
        String footnoteText;

        Map<Boolean, String> ancillaryValues;

        public BasicStatisticsValue() {
            values = new HashMap<>();
            ancillaryValues = new HashMap<>();
        }

        @Override
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String getFootnoteText() {
            return this.footnoteText;
        }

        public void setFootnoteText(String footnoteText) {
            this.footnoteText = footnoteText;
        }

        @Override
        public String getValue(boolean multi) {
            return values.get(multi);
        }

        public void setValue(boolean multi, String value) {
            values.put(multi, value);
        }

        @Override
        public String getAncillaryValue(boolean multi) {
            return ancillaryValues.get(multi);
        }

        public void setAncillaryValue(boolean multi, String ancillaryValue) {
            ancillaryValues.put(multi, ancillaryValue);
        }
    }

    /**
     * Row model the adapter reads. Each getter taking multi selects the single-player (false) or
     * multiplayer (true) text.
     */
    public interface StatisticsValue {
        String getName();
        String getValue(boolean multi);
        String getAncillaryValue(boolean multi);
        String getFootnoteText();
    }
}

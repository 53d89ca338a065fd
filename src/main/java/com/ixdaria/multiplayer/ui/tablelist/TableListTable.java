/*
 * Holds one row of the table list: its inflated view, filled from a TableInfo, plus a position and
 * an opacity that the owning TableListView reads and changes. The row starts transparent. Tapping
 * it asks the multiplayer controller to join the table, but only while the table is available.
 * canRemove reports true once an unavailable table has faded to zero.
 */
package com.ixdaria.multiplayer.ui.tablelist;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.MultiplayerController;
import com.ixdaria.multiplayer.MultiplayerDelegate;
import com.ixdaria.multiplayer.state.PlayerInfo;
import com.ixdaria.multiplayer.state.TableInfo;
import com.ixdaria.multiplayer.ui.R;

/**
 * One table of the TableListView: its view (number, options, players; a tap joins it), its place
 * in the list and its opacity, which the list animates. A new table starts unplaced and
 * transparent; one no longer available fades out and is then removed.
 */
public class TableListTable {
    private final TableListView tableListView;
    private final View tableView;
    /**
     * Row height in pixels, taken from the table-height dimension.
     */
    private final int height;
    private TableInfo tableInfo;
    private int position;
    /**
     * Kept equal to the view's alpha by setOpacity.
     */
    private float opacity;

    MultiplayerController<?> multiplayerController;
    MultiplayerDelegate<?, ?> multiplayerDelegate;

    public TableListTable(TableListView tableListView) {
        DependencyInjector.requestInjection(this, "MultiplayerController", "multiplayerController");
        DependencyInjector.requestInjection(this, "MultiplayerDelegate", "multiplayerDelegate");

        this.tableListView = tableListView;
        // The list is passed as parent only for layout parameters; the row is not attached to it
        // here.
        this.tableView = LayoutInflater.from(tableListView.getContext()).inflate(R.layout.table_list_table, tableListView, false);
        this.height = tableListView.getResources().getDimensionPixelSize(R.dimen.multiplayer_table_height);
        this.tableView.setOnClickListener(v -> {
            // A tap on a table that is no longer available does nothing. setTableInfo must have
            // run before the view can be tapped.
            if (tableInfo.isAvailable()) {
                multiplayerController.joinTable(tableInfo.getUuid());
            }
        });
        setOpacity(0.0F);
    }

    public void setTableInfo(TableInfo tableInfo) {
        this.tableInfo = tableInfo;

        ((TextView) tableView.findViewById(R.id.textViewTableName)).setText("Table #" + tableInfo.getDisplayId());
        ((TextView) tableView.findViewById(R.id.textViewTableOptions)).setText(multiplayerDelegate.createGameOptions(tableInfo.getOptions()).toString());
        StringBuilder players = new StringBuilder();
        for (PlayerInfo player : tableInfo.getPlayers()) {
            // Names are joined with a comma and a space, but with none before the first: players A
            // and B give "A, B".
            players.append(players.length() > 0 ? ", " : "").append(player.getName());
        }
        ((TextView) tableView.findViewById(R.id.textViewTablePlayers)).setText(players);
    }

    public TableInfo getTableInfo() {
        return tableInfo;
    }

    public View getTableView() {
        return tableView;
    }

    /**
     * Faded out after it stopped being available.
     */
    public boolean canRemove() {
        // Both conditions are needed. An unavailable table that is still fading keeps its row, and
        // so does a new available table at zero opacity. The check is for exactly zero, so a fade
        // must end on 0.0.
        return !tableInfo.isAvailable() && opacity == 0.0F;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
        // A moved row needs the list to be laid out again.
        tableListView.requestLayout();
    }

    public int getHeight() {
        return height;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        tableView.setAlpha(opacity);
    }

    public void setMultiplayerController(MultiplayerController<?> multiplayerController) {
        this.multiplayerController = multiplayerController;
    }

    public void setMultiplayerDelegate(MultiplayerDelegate<?, ?> multiplayerDelegate) {
        this.multiplayerDelegate = multiplayerDelegate;
    }
}

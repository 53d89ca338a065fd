/*
 * Builds one pager page per scored hand. Each page shows the four players' names and pictures and,
 * for both teams, that hand's bids, tricks made, bonuses, bags, points and penalties plus the game
 * totals. The constructor requests the game, multiplayer state, image services and local player
 * from DependencyInjector by name. Each page is filled from the game's score history at its own
 * position, so the page count follows the length of that history. Every value starts as "-" and is
 * replaced only when a game and a score for the page exist; setValue then writes each string into
 * its TextView.
 */
package com.ixdaria.spades.cardgame.ui.score;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.SpadesScore;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.games.state.PlayerPosition;
import com.ixdaria.multiplayer.MultiplayerState;
import com.ixdaria.multiplayer.state.PlayerInfo;
import com.ixdaria.multiplayer.state.TableInfo;
import com.ixdaria.multiplayer.ui.CardGamePlayerImageService;
import com.ixdaria.multiplayer.ui.UserImageService;
import com.ixdaria.spades.R;
import com.ixdaria.spades.cardgame.ui.SpadesUIHumanPlayer;

import java.util.HashMap;
import java.util.Map;

public class SpadesScorePagerAdapter extends PagerAdapter {

    private SpadesGame game;
    private MultiplayerState multiplayerState;
    private UserImageService userImageService;
    private CardGamePlayerImageService cardGamePlayerImageService;
    private Player localPlayer;
    private Context context;

    public SpadesScorePagerAdapter(Context context) {

        this.context = context;

        // Each call names a dependency key and the field to fill; the field names match the public
        // setters below. The game field is null-checked before use, but the other fields are used
        // without checks.
        DependencyInjector.requestInjection(this, "Game", "game");
        DependencyInjector.requestInjection(this, "MultiplayerState", "multiplayerState");
        DependencyInjector.requestInjection(this, "UserImageService", "userImageService");
        DependencyInjector.requestInjection(this, "CardGamePlayerImageService", "cardGamePlayerImageService");
        DependencyInjector.requestInjection(this, "LocalPlayer", "localPlayer");
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = LayoutInflater.from(this.context);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.score_pager_layout, container, false);
        // The adapter, not the pager, must attach the inflated page to the container; the same
        // view is returned as the page's key and is removed again in destroyItem.
        container.addView(layout);

        // A dash marks missing data. Dashes remain when there is no game at all, or when the
        // page's position has no score entry.
        String southName = "-";
        String northName = "-";
        String eastName = "-";
        String westName = "-";

        String southHandBid = "-";
        String northHandBid = "-";
        String team1HandBid = "-";
        String westHandBid = "-";
        String eastHandBid = "-";
        String team2HandBid = "-";

        String southHandMade = "-";
        String northHandMade= "-";
        String team1HandMade = "-";
        String westHandMade= "-";
        String eastHandMade = "-";
        String team2HandMade = "-";

        String southHandBonus = "-";
        String northHandBonus= "-";
        String team1HandBonus = "-";
        String westHandBonus= "-";
        String eastHandBonus = "-";
        String team2HandBonus = "-";

        String team1HandBags = "-";
        String team2HandBags = "-";

        String team1HandPoints= "-";
        String team2HandPoints= "-";

        String team1Penalty = "-";
        String team2Penalty = "-";

        String team1GameBags = "-";
        String team2GameBags = "-";

        String team1GamePoints = "-";
        String team2GamePoints = "-";

        // Seat lookups, pictures and scores all depend on a game; without one the page keeps every
        // placeholder and no pictures are set.
        if (this.game != null) {

            Map<PlayerPosition, ImageView> playerImages = new HashMap<>();

            playerImages.put(PlayerPosition.South, (ImageView) layout.findViewById(R.id.southImageView));
            playerImages.put(PlayerPosition.North, (ImageView) layout.findViewById(R.id.northImageView));
            playerImages.put(PlayerPosition.East, (ImageView) layout.findViewById(R.id.eastImageView));
            playerImages.put(PlayerPosition.West, (ImageView) layout.findViewById(R.id.westImageView));

            Map<PlayerPosition, String> playerNames = new HashMap<>();

            for(Player player : this.game.getPlayers()) {

                String playerName = player.getName();
                // A human UI player without a name is labelled "Me".
                if (player instanceof SpadesUIHumanPlayer && player.getName() == null) {
                    playerName = "Me";
                }

                playerNames.put(player.getPosition(), playerName);

                ImageView playerImageView = playerImages.get(player.getPosition());
                // Pictures are set only on image views that exist in the layout and are visible,
                // so hidden seats skip image loading entirely.
                if (playerImageView != null && playerImageView.getVisibility() == View.VISIBLE) {

                    TableInfo tableInfo = this.multiplayerState.getCurrentTable();
                    // In multiplayer, a seat with a table player has that user's picture loaded by
                    // user id. Other multiplayer seats fall back to the AI picture or the default
                    // profile picture.
                    if (this.game.isMultiplayer() && tableInfo != null && tableInfo.getPlayerForPosition(player.getPosition()) != null) {

                        PlayerInfo playerInfo = tableInfo.getPlayerForPosition(player.getPosition());
                        this.userImageService.loadImage(playerInfo.getUserId(), true, playerImageView);
                    } else if (this.game.isMultiplayer()) {

                        if (player.isAi()) {
                            playerImageView.setImageResource(R.drawable.ai);
                        } else {
                            playerImageView.setImageResource(R.drawable.default_profile);
                        }
                    } else {

                        // In single player, an AI's picture depends on its seat relative to the
                        // local player, so it is skipped while localPlayer is null; a human gets
                        // the fixed human picture.
                        if (player.isAi()) {

                            if (this.localPlayer != null) {
                                Drawable drawable = this.cardGamePlayerImageService.getImageForSinglePlayerAIWithPosition(player.getPositionRelativeToPlayer(this.localPlayer));
                                playerImageView.setImageDrawable(drawable);
                            }

                        } else {

                            Drawable drawable = this.cardGamePlayerImageService.getImageForHumanPlayer();
                            playerImageView.setImageDrawable(drawable);
                        }
                    }
                }
            }

            // With a game present, a seat that has no player yields null here, and setValue then
            // shows empty text instead of "-".
            southName = playerNames.get(PlayerPosition.South);
            northName = playerNames.get(PlayerPosition.North);
            eastName = playerNames.get(PlayerPosition.East);
            westName = playerNames.get(PlayerPosition.West);

            // South and North form team 1, West and East team 2; every team value below is looked
            // up through southPlayer or westPlayer.
            Player southPlayer = this.game.playerWithPosition(PlayerPosition.South);
            Player northPlayer = this.game.playerWithPosition(PlayerPosition.North);
            Player eastPlayer = this.game.playerWithPosition(PlayerPosition.East);
            Player westPlayer = this.game.playerWithPosition(PlayerPosition.West);

            // The star marks team 1 when South won and team 2 otherwise. It is drawn on every page
            // once the game is over, not only on the last hand.
            if (this.game != null && this.game.isGameOver()) {
                if (this.game.playerDidWin(southPlayer)) {
                    setValue("✯", R.id.team1StarTextView, layout);
                } else {
                    setValue("✯", R.id.team2StarTextView, layout);
                }
            }

            SpadesScore spadesScore;
            // Positions past the end of the history get no score. With an empty history getCount
            // still reports one page, so page 0 takes this branch and shows dashes.
            if (position < this.game.getScoreHistory().size()) {
                spadesScore = this.game.getScoreHistory().get(position);
            } else {
                spadesScore = null;
            }

            if (spadesScore != null) {
                southHandBid = String.valueOf(spadesScore.tricksBidForPlayer(southPlayer));
                northHandBid = String.valueOf(spadesScore.tricksBidForPlayer(northPlayer));
                team1HandBid = String.valueOf(spadesScore.tricksBidForTeam(southPlayer));

                westHandBid = String.valueOf(spadesScore.tricksBidForPlayer(westPlayer));
                eastHandBid = String.valueOf(spadesScore.tricksBidForPlayer(eastPlayer));
                team2HandBid = String.valueOf(spadesScore.tricksBidForTeam(westPlayer));

                southHandMade = String.valueOf(spadesScore.tricksTakenForPlayer(southPlayer));
                northHandMade = String.valueOf(spadesScore.tricksTakenForPlayer(northPlayer));
                team1HandMade = String.valueOf(spadesScore.tricksTakenForTeam(southPlayer));

                westHandMade = String.valueOf(spadesScore.tricksTakenForPlayer(westPlayer));
                eastHandMade = String.valueOf(spadesScore.tricksTakenForPlayer(eastPlayer));
                team2HandMade = String.valueOf(spadesScore.tricksTakenForTeam(westPlayer));

                southHandBonus = String.valueOf(spadesScore.bonusForPlayer(southPlayer));
                northHandBonus = String.valueOf(spadesScore.bonusForPlayer(northPlayer));
                team1HandBonus = String.valueOf(spadesScore.bonusForTeam(southPlayer));

                westHandBonus = String.valueOf(spadesScore.bonusForPlayer(westPlayer));
                eastHandBonus = String.valueOf(spadesScore.bonusForPlayer(eastPlayer));
                team2HandBonus = String.valueOf(spadesScore.bonusForTeam(westPlayer));

                // Bags and points are read only per team. The hand values come first and the game
                // totals follow, all taken from the score stored for this page.
                team1HandBags = String.valueOf(spadesScore.handBagsForTeam(southPlayer));
                team2HandBags = String.valueOf(spadesScore.handBagsForTeam(westPlayer));

                team1HandPoints = String.valueOf(spadesScore.handPointsForTeam(southPlayer));
                team2HandPoints = String.valueOf(spadesScore.handPointsForTeam(westPlayer));

                team1Penalty = String.valueOf(spadesScore.penaltyForTeam(southPlayer));
                team2Penalty = String.valueOf(spadesScore.penaltyForTeam(westPlayer));

                team1GameBags = String.valueOf(spadesScore.totalBagsForTeam(southPlayer));
                team2GameBags = String.valueOf(spadesScore.totalBagsForTeam(westPlayer));

                team1GamePoints = String.valueOf(spadesScore.totalPointsForTeam(southPlayer));
                team2GamePoints = String.valueOf(spadesScore.totalPointsForTeam(westPlayer));
            }
        }

        setValue(southName, R.id.southNameTextView, layout);
        setValue(northName, R.id.northNameTextView, layout);
        setValue(westName, R.id.westNameTextView, layout);
        setValue(eastName, R.id.eastNameTextView, layout);

        setValue(southHandBid, R.id.southHandBidTextView, layout);
        setValue(northHandBid, R.id.northHandBidTextView, layout);
        setValue(team1HandBid, R.id.team1HandBidTextView, layout);
        setValue(westHandBid, R.id.westHandBidTextView, layout);
        setValue(eastHandBid, R.id.eastHandBidTextView, layout);
        setValue(team2HandBid, R.id.team2HandBidTextView, layout);

        setValue(southHandMade, R.id.southHandMadeTextView, layout);
        setValue(northHandMade, R.id.northHandMadeTextView, layout);
        setValue(team1HandMade, R.id.team1HandMadeTextView, layout);
        setValue(westHandMade, R.id.westHandMadeTextView, layout);
        setValue(eastHandMade, R.id.eastHandMadeTextView, layout);
        setValue(team2HandMade, R.id.team2HandMadeTextView, layout);

        setValue(southHandBonus, R.id.southHandBonusTextView, layout);
        setValue(northHandBonus, R.id.northHandBonusTextView, layout);
        setValue(team1HandBonus, R.id.team1HandBonusTextView, layout);
        setValue(westHandBonus, R.id.westHandBonusTextView, layout);
        setValue(eastHandBonus, R.id.eastHandBonusTextView, layout);
        setValue(team2HandBonus, R.id.team2HandBonusTextView, layout);

        setValue(team1HandBags, R.id.team1HandBagsTextView, layout);
        setValue(team2HandBags, R.id.team2HandBagsTextView, layout);

        setValue(team1HandPoints, R.id.team1HandPointsTextView, layout);
        setValue(team2HandPoints, R.id.team2HandPointsTextView, layout);

        setValue(team1Penalty, R.id.team1PenaltyTextView, layout);
        setValue(team2Penalty, R.id.team2PenaltyTextView, layout);

        setValue(team1GameBags, R.id.team1GameBagsTextView, layout);
        setValue(team2GameBags, R.id.team2GameBagsTextView, layout);

        setValue(team1GamePoints, R.id.team1GamePointsTextView, layout);
        setValue(team2GamePoints, R.id.team2GamePointsTextView, layout);

        return layout;
    }

    /**
     * Null turns into empty text, which is how a seat with no player ends up blank.
     */
    private void setValue(String value, int resource, View v) {
        TextView textView = v.findViewById(resource);
        if (value == null) {
            value = "";
        }
        textView.setText(value);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so removing it undoes the addView
        // made there.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if (this.game != null) {
            // Reports at least one page so that the pager is never empty before the first hand is
            // scored; for example, 0 hands give 1 page and 3 hands give 3 pages.
            return Math.max(1, this.game.getScoreHistory().size());
        }

        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own root view, so identity comparison is enough.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles count from one: position 0 is titled "1".
        return Integer.toString(position+1);
    }

    public void setGame(SpadesGame game) {
        // Replacing the game does not rebuild existing pages; the new game is read only when pages
        // are next created or counted.
        this.game = game;
    }

    public void setMultiplayerState(MultiplayerState multiplayerState) {
        this.multiplayerState = multiplayerState;
    }

    public void setUserImageService(UserImageService userImageService) {
        this.userImageService = userImageService;
    }

    public void setCardGamePlayerImageService(CardGamePlayerImageService cardGamePlayerImageService) {
        this.cardGamePlayerImageService = cardGamePlayerImageService;
    }

    public void setLocalPlayer(Player localPlayer) {
        this.localPlayer = localPlayer;
    }
}

/*
 * Fills a two-team scoreboard layout with each team's score and bag count. The text views are
 * looked up in onScoreboardInitialized, and resetScoreboard and updateScoreboard write through
 * them, so both depend on that lookup having run first. Blue figures are read through the South
 * seat and red figures through the West seat, one seat per team.
 */
package com.ixdaria.spades.cardgame.ui.scenecontrollers;

import android.widget.TextView;

import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.ui.scenecontrollers.ScoreboardController;
import com.ixdaria.games.state.PlayerPosition;
import com.ixdaria.spades.R;

public class SpadesScoreboardController extends ScoreboardController<SpadesGame>
{
    /**
     * Stay null until onScoreboardInitialized binds them from scoreboardView.
     */
    private TextView redScoreTextView;
    private TextView redBagsTextView;
    private TextView blueScoreTextView;
    private TextView blueBagsTextView;

    public SpadesScoreboardController()
    {
        super(R.layout.spades_scoreboard);
    }

    @Override
    public void resetScoreboard()
    {
        // Zeroes all four labels without consulting the game.
        this.blueScoreTextView.setText("0");
        this.blueBagsTextView.setText("0");
        this.redScoreTextView.setText("0");
        this.redBagsTextView.setText("0");
    }

    @Override
    public void updateScoreboard(SpadesGame game)
    {
        // South stands for the blue team and West for the red. Scores come from scoreForPlayer on
        // that seat, and bags from totalBagsForTeam.
        Player southPlayer = game.playerWithPosition(PlayerPosition.South);
        Player westPlayer = game.playerWithPosition(PlayerPosition.West);

        int blueScore = game.scoreForPlayer(southPlayer);
        int blueBags = game.totalBagsForTeam(southPlayer);

        int redScore = game.scoreForPlayer(westPlayer);
        int redBags = game.totalBagsForTeam(westPlayer);

        this.blueScoreTextView.setText(Integer.toString(blueScore));
        this.blueBagsTextView.setText(Integer.toString(blueBags));
        this.redScoreTextView.setText(Integer.toString(redScore));
        this.redBagsTextView.setText(Integer.toString(redBags));
    }

    @Override
    protected void onScoreboardInitialized()
    {
        // The casts assume these ids are TextViews in the spades_scoreboard layout passed to the
        // base constructor.
        this.redScoreTextView = (TextView) this.scoreboardView.findViewById(R.id.red_score_text_view);
        this.redBagsTextView = (TextView) this.scoreboardView.findViewById(R.id.red_bags_text_view);
        this.blueScoreTextView = (TextView) this.scoreboardView.findViewById(R.id.blue_score_text_view);
        this.blueBagsTextView = (TextView) this.scoreboardView.findViewById(R.id.blue_bags_text_view);
    }
}

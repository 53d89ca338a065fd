/*
 * Shows one seat of a multiplayer table: the player's name, avatar, rating and an options menu
 * button. The host passes state in through the setters and then calls refresh, which picks one of
 * three modes: a joined player from PlayerInfo, a seat filled from the running CardGame, or an
 * empty slot. Avatars for real users load asynchronously through UserImageService. refresh and the
 * load callback share currentPlayerId, so a bitmap that arrives after the seat has changed hands
 * is dropped. setOnClickListener must be called before the view is created, because onViewCreated
 * attaches the listener only once.
 */
package com.ixdaria.multiplayer.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.ixdaria.android.view.RoundedImageView;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.RelativePlayerPosition;
import com.ixdaria.cardgame.ui.view.GameButton;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.games.state.PlayerPosition;
import com.ixdaria.multiplayer.MultiplayerState;
import com.ixdaria.multiplayer.state.PlayerInfo;
import com.ixdaria.multiplayer.state.TableInfo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MultiplayerGameOptionsPlayerFragment extends Fragment
{
    private GameButton menuButton;
    private TextView playerNameLabel;
    private RoundedImageView avatarImageView;
    private TextView ratingLabel;
    private TextView emptyLabel;
    private FrameLayout menuButtonWrapper;
    private ImageView menuButtonEllipsis;

    private PlayerInfo playerInfo;
    private UserImageService userImageService;
    private View.OnClickListener onClickListener;
    private PlayerPosition playerPosition;
    private RelativePlayerPosition relativePlayerPosition;
    private CardGame cardGame;
    private MultiplayerState multiplayerState;
    private TableInfo tableInfo;

    /**
     * User id of the seat's last shown player, or 0 after an AI, game or empty seat is shown, so
     * the next real player always triggers a fresh avatar load.
     */
    private long currentPlayerId;

    // Debugging code to force the visibility of the rating label.  Can be handy when adjusting the layout
    private static final boolean DebugAlwaysShowRating = false;

    /**
     * Both services arrive through the setters below; refresh dereferences multiplayerState on
     * every call, so injection must finish before it runs.
     */
    public MultiplayerGameOptionsPlayerFragment()
    {
        DependencyInjector.requestInjection(this, "UserImageService", "userImageService");
        DependencyInjector.requestInjection(this, "MultiplayerState", "multiplayerState");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.game_options_player_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        menuButtonWrapper = view.findViewById(R.id.menuButtonWrapper);
        menuButtonEllipsis = view.findViewById(R.id.menuButtonEllipsis);
        avatarImageView = view.findViewById(R.id.avatarImageView);
        playerNameLabel = view.findViewById(R.id.playerNameLabel);
        emptyLabel = view.findViewById(R.id.emptyLabel);
        ratingLabel = view.findViewById(R.id.ratingLabel);

        menuButton = view.findViewById(R.id.menuButton);
        // The listener is read only here, so a listener set after view creation never reaches the
        // button.
        menuButton.setOnClickListener(onClickListener);

        // Raised over its siblings so the ellipsis draws on top of the button; refresh raises it
        // again at the end.
        menuButtonEllipsis.bringToFront();
    }

    public void refresh()
    {
        // The rating shows only when the table option "rated" is present and numerically nonzero,
        // e.g. rated=1 gives true, while a missing value or 0 gives false; a non-numeric value
        // would fail the cast.
        final boolean showRating = tableInfo != null && tableInfo.getOptions().get("rated") != null && ((Number) tableInfo.getOptions().get("rated")).intValue() != 0;

        if (playerInfo != null)
        {
            // We have data to show for this player slot in multiplayer
            playerNameLabel.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.GONE);

            String displayName = "";

            if (tableInfo != null)
            {
                int playerCountAtTable = tableInfo.getPlayers().size();

                // During matchmaking or an active game, no ready check mark is shown.
                final boolean isMatchmaking = tableInfo.isMatchmaking() || tableInfo.isActiveGame();

                // With exactly 4 players at the table, autoplay readiness drives the check mark;
                // with fewer, ready-to-play does. E.g. 3 players, not matchmaking, isReadyToPlay
                // true gives the name "✓ " followed by the player's name.
                boolean isReadyAutoplay = isMatchmaking ? false : (playerCountAtTable == 4 && playerInfo.isReadyToAutoplay());
                boolean isReadyMatchmaking = isMatchmaking ? false : (playerCountAtTable < 4 && playerInfo.isReadyToPlay());

                if (isReadyAutoplay || isReadyMatchmaking)
                {
                    displayName += "\u2713 ";
                }
            }

            displayName += playerInfo.getName();

            playerNameLabel.setText(displayName);

            // A rating of 0 or less stays hidden even at a rated table.
            if (showRating && playerInfo.getRating() > 0)
            {
                ratingLabel.setText("Rating\n" + playerInfo.getRating());
                ratingLabel.setVisibility(View.VISIBLE);
            }
            else
            {
                ratingLabel.setText("");
                ratingLabel.setVisibility(View.GONE);
            }

            // Keeping the old id lets an unchanged player skip reloading, which would otherwise
            // reset the avatar to the default image on every refresh.
            long oldPlayerId = currentPlayerId;
            this.currentPlayerId = playerInfo.getUserId();

            // Ids of 0 or below are not treated as real users; they get the default image, and
            // currentPlayerId still takes that value.
            if (currentPlayerId > 0)
            {
                if (oldPlayerId != currentPlayerId)
                {
                    // It's a real player - load their image
                    avatarImageView.setImageDrawable(getResources().getDrawable(R.drawable.default_profile));

                    // Captured so the callback can tell whether the seat still belongs to the user
                    // it was loading for.
                    final long loadImageUserId = currentPlayerId;

                    userImageService.loadImage(currentPlayerId, true, new Target()
                    {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from)
                        {
                            // A different player may have taken the seat while the image loaded;
                            // their avatar must not be overwritten with this one.
                            if (loadImageUserId == currentPlayerId)
                            {
                                avatarImageView.setImageBitmap(bitmap);
                            }
                        }

                        // On failure, the default profile image set before the load stays in
                        // place.
                        @Override
                        public void onBitmapFailed(final Exception e, final Drawable errorDrawable)
                        {
                        }

                        @Override
                        public void onPrepareLoad(final Drawable placeHolderDrawable)
                        {

                        }
                    });
                }
            }
            else
            {
                avatarImageView.setImageDrawable(getResources().getDrawable(R.drawable.default_profile));
            }

            // The bottom seat never offers the menu button in this mode.
            if (relativePlayerPosition == RelativePlayerPosition.Bottom)
            {
                menuButtonWrapper.setVisibility(View.GONE);
            }
            else
            {
                menuButtonWrapper.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // Without PlayerInfo but with an unfinished game, the seat is described from the
            // CardGame player at playerPosition. If no such player exists, the labels and avatar
            // keep whatever an earlier refresh left.
            if (cardGame != null && !cardGame.isGameOver())
            {
                // The game is in progress - show any information we have for the given position
                currentPlayerId = 0;
                playerNameLabel.setVisibility(View.VISIBLE);
                ratingLabel.setVisibility(View.GONE);
                emptyLabel.setVisibility(View.GONE);

                // Update the player name and image from the cardgame
                Player player = cardGame.playerWithPosition(playerPosition);
                if (player != null)
                {
                    String name = player.getName() + (player.isAi() ? " (AI)" : "");
                    playerNameLabel.setText(name);

                    if (player.isAi())
                    {
                        avatarImageView.setImageDrawable(getResources().getDrawable(R.drawable.ai));
                    }
                    else
                    {
                        avatarImageView.setImageDrawable(getResources().getDrawable(R.drawable.default_profile));
                    }

                    // The menu is hidden for the bottom seat and for AI players.
                    menuButtonWrapper.setVisibility(relativePlayerPosition.equals(RelativePlayerPosition.Bottom) || player.isAi() ? View.GONE : View.VISIBLE);
                }
            }
            else
            {
                // Resetting the id here means a real player who later takes this empty seat always
                // reloads their avatar.
                currentPlayerId = 0;
                // No data to show for this player slot in multiplayer
                playerNameLabel.setVisibility(View.GONE);
                ratingLabel.setVisibility(View.GONE);
                emptyLabel.setVisibility(View.VISIBLE);

                menuButtonWrapper.setVisibility(View.VISIBLE);
                avatarImageView.setImageDrawable(getResources().getDrawable(R.drawable.default_profile));
            }
        }

        // If there are old players for this position, make the options button available
        if (!relativePlayerPosition.equals(RelativePlayerPosition.Bottom) && multiplayerState.getLastPlayerForPosition(playerPosition) != null)
        {
            // This overrides the hiding chosen above, including for AI seats, but never for the
            // bottom seat; relativePlayerPosition must be set before refresh.
            menuButtonWrapper.setVisibility(View.VISIBLE);
        }

        ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) menuButtonWrapper.getLayoutParams();
        // Bias 0 pins the wrapper to the start of its constraint span and bias 1 to the end, so
        // the button moves to the far end whenever the rating label is visible.
        clp.horizontalBias = ratingLabel.getVisibility() == View.GONE ? 0 : 1;
        menuButtonWrapper.setLayoutParams(clp);

        // Applied after the bias is computed, so forcing the rating visible does not move the menu
        // button.
        if (DebugAlwaysShowRating)
        {
            ratingLabel.setVisibility(View.VISIBLE);
        }

        // Raised again after the visibility changes above, so the ellipsis stays drawn over the
        // button.
        menuButtonEllipsis.bringToFront();
    }

    // Begin Dependency Injector

    public void setMultiplayerState(final MultiplayerState multiplayerState)
    {
        this.multiplayerState = multiplayerState;
    }

    public void setUserImageService(final UserImageService userImageService)
    {
        this.userImageService = userImageService;
    }

    // End Dependency Injector

    public GameButton getMenuButton()
    {
        // Null until onViewCreated has run.
        return menuButton;
    }

    public void setPlayerInfo(PlayerInfo playerInfo)
    {
        // None of these setters redraw anything; the caller must call refresh after changing
        // state.
        this.playerInfo = playerInfo;
    }

    public void setTableInfo(final TableInfo tableInfo)
    {
        this.tableInfo = tableInfo;
    }

    public void setCardGame(final CardGame cardGame)
    {
        this.cardGame = cardGame;
    }

    public void setOnClickListener(final View.OnClickListener onClickListener)
    {
        this.onClickListener = onClickListener;
    }

    public void setPlayerPosition(final PlayerPosition playerPosition)
    {
        this.playerPosition = playerPosition;
    }

    public void setRelativePlayerPosition(final RelativePlayerPosition relativePlayerPosition)
    {
        this.relativePlayerPosition = relativePlayerPosition;
    }
}

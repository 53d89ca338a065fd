package com.ixdaria.cardgame.ui.scenecontrollers;

import com.ixdaria.android.AndroidTimedFinishable;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.audio.Sound;
import com.ixdaria.callbacks.Finishable;
import com.ixdaria.callbacks.FinishableSet;
import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.CardGameAsynchronousAIPlayer;
import com.ixdaria.cardgame.CardGameHand;
import com.ixdaria.cardgame.PlayCardAction;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.RelativePlayerPosition;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.ui.CardGameSceneController;
import com.ixdaria.cardgame.ui.CardGameUIHumanPlayer;
import com.ixdaria.cardgame.ui.GameSpeedUtil;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.cardgame.ui.sceneobjects.GraphicsCard;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.json.JsonArchiver;
import com.ixdaria.mobilestorm.animation.Animation;
import com.ixdaria.mobilestorm.animation.EndPropertyAnimationDesc;
import com.ixdaria.mobilestorm.scenegraph.SceneNode;
import com.ixdaria.mobilestorm.scenegraph.SceneObject;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationObserver;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HandController<CardGameType extends CardGame<?, ?>> extends CardGameSceneController<CardGameType>
{
	public static final float HUMAN_CARD_SPEED = 0.15f;
	public static final float AI_CARD_SPEED = 0.25f;

	protected boolean moveUnplayableCardsDownward;

	private Sound playCardSound;								// Plays sound when a card is played
	private boolean autoplaying;								// True if we're currently autoplaying the hand
	private boolean canPlayCard;

	// Helps guarantee that cards stack properly even on slower computers where all animations may not be complete.
	private int cardsPlayedInCurrentTrick;

	// Cards can only be played if this is true. Used to stop players from spamming the screen before the game is ready.
	private boolean cardPlayingAllowed;

	private boolean enableSwipeAndFlick;

	private static final Logger logger = LoggerFactory.getLogger("HandController");

	public HandController()
	{
		super();

		DependencyInjector.registerObject(this, "HandController");
		
		notificationCenter.addObserver(new NotificationObserver()
		{
			@Override
			public void notificationPosted(Notification note)
			{
				resetGraphics();
			}
		}, "ResetGraphicsNotification");

		notificationCenter.addObserver(new NotificationObserver()
		{
			@Override
			public void notificationPosted(Notification note)
			{
				hidePlayerCards();
			}
		}, "HideGraphicsNotification");

		notificationCenter.addObserver(new NotificationObserver()
		{
			@Override
			public void notificationPosted(Notification note)
			{
				showPlayerCards();
			}
		}, "ShowGraphicsNotification");

		playCardSound = new Sound(R.raw.swoosh);
		// Card play stays off until the game explicitly allows it.
		cardPlayingAllowed = false;
		moveUnplayableCardsDownward = true;
	}

	/**
	 * Sets up the initial scene graph for the game. Subclasses which need fully
	 * customized scene graphs can override this to their own liking.
	 */
	@Override
	public void initializeSceneGraph()
	{
		super.initializeSceneGraph();

		createHandBase();
	}

	private void createHandBase()
	{
		SceneNode pivotNode = scene.getSceneNodeByName("pivotNode");
		SceneNode handBase = pivotNode.createChild();
		handBase.addName("HandBase");
		handBase.createChild().addName("HumanHandBase");
	}

	public void resetGraphics()
	{
		cleanupHandBase();
		// Play stays blocked after a reset until setCardPlayingAllowed(true) is called again.
		cardPlayingAllowed = false;
	}
	/**
	 * This function removes cards and associated pitch or roll nodes from the local players hand,
	 * leaving an empty HandBase for the next deal. It does not change the local Hand cardset.
	 */
	public void cleanupHandBase()
	{
		SceneNode handBase = scene.getSceneNodeByName("HandBase");
		if (handBase != null)
		{
			// Detaching HandBase takes HumanHandBase and every per-card pitch, translate and roll
			// node beneath it out of the scene.
			handBase.getParent().detach(handBase);
			createHandBase();
		}
	}

	public abstract FinishableSet fanOutLocalPlayerCards(final CardGameHand hand);

	/**
	 * This function does the work to create the local player's hand. It starts off with each card flat, then animates
	 * each card as it lifts up and fans out the hand. Each card's host node is placed under three new nodes:
	 * a pitch node, a translation node to help keep all cards centered in the UI and a roll node to support
	 * the fanning out of the card.
	 *
	 * If a card is the last in the player's hand, it will be flagged.
	 *
	 * @return Finishable that is signalled when all animations are complete.
	 */
	protected FinishableSet fanOutLocalPlayerCardsInternal(CardGameHand hand, boolean personIsHuman, boolean makeCardsUnintersectable)
	{
		final FinishableSet set = new FinishableSet();
		set.setName("HandController.fanOutLocalPlayerCards");

		List<SceneNode> nodeList = scene.getSceneNodeGroupByName("PlayerCards");
		sortLocalPlayerCardNodes(nodeList, hand);

		/* Count the cards in our hand. The number is important because we're going to animate each card and need
			a unique roll for each card so that the whole fan stays center screen.
		 */
		int numCards = nodeList.size();
		int cardIndex = 0;
		float rollAngle = 0.0f;
		float fanAngle = getCardFanAngle();
		if (numCards != 1)
		{
			// The first card gets half the total spread and each later card is rolled one fanAngle
			// less, so the fan is centred on zero. With fanAngle 5 and 13 cards the rolls run from
			// 30 down to -30.
			rollAngle = (fanAngle * (numCards - 1)) / 2.0f;
		}
		else
		{
			// A single card gets no spread, so it is neither rolled nor stepped.
			fanAngle = 0.0f;
		}
		SceneNode base = scene.getSceneNodeByName("HumanHandBase");

		/* Each card was originally at position (0, 0, 0). This block of code does the following:
			1. moves the cards up the y axis to (0, 4, 0),
			2. rolls each card at the proper angle (rollAngle).
			3. Fans each card out along its y axis by the fan radius.
			4. Moves each card's translation node down the y axis so that the base of the fan stays in place.
		*/
		SceneNode lastSceneNode = null;
		if (!nodeList.isEmpty())
		{
			lastSceneNode = nodeList.get(nodeList.size() - 1);
		}

		for (final SceneNode node : nodeList)
		{
			GraphicsCard card = (GraphicsCard) node.getSceneObject(0);
			// Only the node sorted last is flagged; an empty list leaves lastSceneNode null and
			// the loop does nothing.
			card.setLastCard(lastSceneNode == node);

			if (personIsHuman)
			{
				card.setAlphaTestOn(true);
			}

			SceneNode pitchNode = base.createChild();
			pitchNode.setPitchAngle(13.0f);
			pitchNode.addName(String.format("CardPitchNode-%s", card.getCard().toString()));
			pitchNode.addToGroup("PlayerCardPitchNodes");

			SceneNode transNode = pitchNode.createChild();
			transNode.attach(node);
			transNode.addName(String.format("CardTranslateNode-%s", card.getCard().toString()));
			SceneNode rollNode = transNode.createChild();
			rollNode.attach(node);
			rollNode.addName(String.format("CardRollNode-%s", card.getCard().toString()));
			node.resetRotation();
			rollNode.resetRotation();
			// A tiny z step per card keeps overlapping cards in a fixed draw order; the 13th card
			// sits at z 0.012.
			node.translateTo(0, 0, cardIndex * 0.001f);
			transNode.translate(0, -5.25f, 0.75f);

			List<EndPropertyAnimationDesc> propList = Arrays.asList(
					// Animate the newly reparented root node at least before transforming the roll node.
					new EndPropertyAnimationDesc(node, "yPos", 4, 0.25f, -1.0f),
					new EndPropertyAnimationDesc(rollNode, "rollAngle", rollAngle, 0.5f, 0.25f),
					// Now set the yPos for the cards to account for the roll to keep their base in the same place
					new EndPropertyAnimationDesc(node, "yPos", getCardFanRadius(), 0.25f, 0.5f),
					new EndPropertyAnimationDesc(transNode, "yPos", -1.85f - getCardFanRadius(), 0.25f, 0.5f) );

			List<Animation> anims = scene.submitAnimations(propList);
			for (Animation anim : anims)
			{
				set.add(anim);
			}
			rollAngle -= fanAngle;
			cardIndex++;
		}

		// The player cards should not be interactable with a mouse in this case.
		if (makeCardsUnintersectable)
		{
			for (SceneObject card : scene.getSceneObjectGroupByName("PlayerCards"))
			{
				card.setIntersectable(false);
			}
		}

		// An empty hand adds no animations, so the set is still run here for callers waiting on
		// it.
		set.runIfEmpty();
		return set;
	}

	/**
	 * Sorts the sceneNodeList so that cards appear in order 2, 3, 4, ..., Ten, Jack, Queen, King, Ace.
	 */
	protected abstract void sortLocalPlayerCardNodes(List<SceneNode> nodeList, CardGameHand hand);

	public int getCardCountInFullHand()
	{
		// A full hand is 13 cards unless a subclass overrides this.
		return 13;
	}


	/* The two methods below are used in the fanOutLocalPlayerCardsInternal method to set the rotation
		and radius of the fan of the local player's cards.
	 */
	abstract public float getCardFanAngle();
	abstract public float getCardFanRadius();

	public GraphicsCard graphicsCardForCard(Card card)
	{
		// The cards should be indexed somehow and protected against mutation.
		List<GraphicsCard> graphicsCards = scene.getSceneObjectGroupByName("AllGraphicsCards");
		for (GraphicsCard graphicsCard : graphicsCards)
		{
			if (graphicsCard.getCard().equals(card))
			{
				return graphicsCard;
			}
		}
		return null;
	}

	/**
	 * Helper method that can be called when localPlayer is a human but under autoplay conditions where the
	 * intelligence package may not be running.
	 */
	public void setHumanCardsPlayability()
	{
		// TODO: this should not be a part of the UI; creating dependency on domain objects that should be transient
		// under some circumstances.
		List<GraphicsCard> cards = scene.getSceneObjectGroupByName("PlayerCards");
		for (GraphicsCard gCard : cards)
		{
			for (Card card : (List<Card>) ((CardGameUIHumanPlayer) localPlayer).getPlayableCards())
			{
				if (gCard.getCard().equals(card))
				{
					gCard.setIntersectable(true);
				}
			}
		}
	}


	public void setCardsPlayedInCurrentTrick(int cardsPlayedInCurrentTrick)
	{
		this.cardsPlayedInCurrentTrick = cardsPlayedInCurrentTrick;
	}

	public boolean isCardPlayingAllowed()
	{
		return cardPlayingAllowed;
	}

	public void setCardPlayingAllowed(boolean cardPlayingAllowed)
	{
		this.cardPlayingAllowed = cardPlayingAllowed;
	}

	public boolean isAutoplaying()
	{
		return autoplaying;
	}

	public void setAutoplaying(final CardGameHand hand, boolean autoplaying)
	{
		// notification
		boolean lastAutoplay = this.autoplaying;
		this.autoplaying = autoplaying;
		// Notifications go out only on a change; setting the same value again posts nothing.
		if (autoplaying != lastAutoplay)
		{
			if (autoplaying)
			{
				logger.debug("Autoplay stared.");
				notificationCenter.postNotification("AutoplayStarted", new HashMap<String, Object>()
				{{
					put(CardGameNotifications.UserInfoHandKey, hand);
				}});
			}
			else
			{
				logger.debug("Autoplay ended.");

				notificationCenter.postNotification("AutoplayEnded", new HashMap<String, Object>()
				{{
					put(CardGameNotifications.UserInfoHandKey, hand);
				}});
			}
		}
	}


	/**
	 * This function basically chooses the node that corresponds to the played card from the named group which
	 * corresponds to the player who played the card. It then animates the card node to the right slot based
	 * on who the player is.
	 *
	 * Returns a finishable which signals when the animations are complete and the new cards are in the right place.
	 */
	public Finishable playCard(final CardGameType cardgame, final PlayCardAction action, Player player)
	{
		// Callers reset this through setCardsPlayedInCurrentTrick at the start of each trick.
		// Otherwise z offsets keep growing across tricks.
		cardsPlayedInCurrentTrick++;

		final FinishableSet set = new FinishableSet();
		set.setName("HandController.playCard");
		SceneNode cardNode = null;

		// The group name comes from the seat relative to the local player, e.g. "CardNodes:Left".
		// The matched node leaves its group, so later layout passes and lookups skip it.
		String groupName = String.format("CardNodes:%s", player.getPositionStringRelativeToPlayer(localPlayer));
		List<SceneNode> nodeList = scene.getSceneNodeGroupByName(groupName);
		Card card = action.getCard();

		for (SceneNode node : nodeList)
		{
			GraphicsCard graphicsCard = (GraphicsCard) node.getSceneObject(0);
			if (graphicsCard.getCard().equals(card))
			{
				node.removeFromGroup(groupName);
				cardNode = node;
				break;
			}
		}
		// Serializes the whole game so the failing player, card and state can be inspected. It
		// goes to Crashlytics when that is active, else to the debug log.
		if (cardNode == null)
		{
			// We're hoping to figure out why this sometimes fails.
			JsonArchiver archiver = new JsonArchiver();
			archiver.encodeRootObject(cardgame);
			String json = archiver.toString();

			if (AndroidUtils.isCrashlyticsActive())
			{
				FirebaseCrashlytics.getInstance().log(String.format("HandControllerPlayCardError player: %s\naction card: %s\ngame json: %s", player.getPosition(), card, json));
			}
			else
			{
				logger.debug("HandControllerPlayCardError: player={}, action.card={}, game.json={}", player.getPosition(), card, json);
			}
			set.runIfEmpty();
			return set;
		}

		// Opponents' cards may have been hidden by showPlayerCards, so they are made visible
		// before they move to the trick.
		if ( !(player instanceof CardGameUIHumanPlayer))
		{
			cardNode.setVisible(true);
		}
		((GraphicsCard) cardNode.getSceneObjects().get(0)).setPlayed(true);

		if (player instanceof CardGameAsynchronousAIPlayer)
		{
			final List<EndPropertyAnimationDesc> propList;
			float playSpeed = AI_CARD_SPEED;
			if (isAutoplaying())
			{
				// Autoplay halves the travel time, e.g. 0.25 to 0.125 seconds.
				playSpeed/=2;
			}

			// The counter is bumped on entry, so the first card of a trick sits at z 0.001, the
			// second at 0.002, and later cards draw on top.
			cardNode.setzPos(cardsPlayedInCurrentTrick * 0.001f);
			cardNode.resetRotation();
			// I hate to muck about with successive animations, but this is convenient. We'd like to
			// spin the card to be face up as we fan it to the desired location in the trick.
			float rollAngle = cardNode.getRollAngle() + 360.0f;
			switch (player.getPositionRelativeToPlayer(localPlayer))
			{
				case Right:
				case Left:
					rollAngle -= 90;
					break;
				default:
					break;
			}
			cardNode.roll(180);

			float toX = trickCardXPos(player.getPositionRelativeToPlayer(localPlayer));
			float toY = trickCardYPos(player.getPositionRelativeToPlayer(localPlayer));

			propList = Arrays.asList(new EndPropertyAnimationDesc(cardNode, "xPos", toX, playSpeed, -1),
					new EndPropertyAnimationDesc(cardNode, "rollAngle", rollAngle, playSpeed, -1),
					new EndPropertyAnimationDesc(cardNode, "yPos", toY, playSpeed, -1));
			List<Animation> anims = scene.submitAnimations(propList);
			for (Animation anim : anims)
			{
				set.add(anim);
			}

			playCardSound.play();

			// Put the card in the center of the trick group.
			List<SceneObject> objects = cardNode.getSceneObjects();
			objects.get(0).addToGroup("TrickPlayedCards");

			// AI cards shouldn't be interactive at all, but if they were, it shouldn't matter.
			// Remove the line below once we ensure this.
			objects.get(0).setIntersectable(false);
			// The set also waits for a pause after the move, taken from 0.3, 0.2 or 0.1 seconds by
			// the game speed option, so the next play does not start immediately.
			set.add(AndroidTimedFinishable.withTime(playSpeed + GameSpeedUtil.speedForRange(cardgame.getOptions().getGameSpeed(), 0.3f, 0.2f, 0.1f)));
		}
		else if (player instanceof CardGameUIHumanPlayer)
		{
			SceneObject playedCardObject = cardNode.getSceneObjects().get(0);
			// This walks up the chain built in fanOutLocalPlayerCardsInternal: card node, roll
			// node, translate node, pitch node. A human card placed any other way breaks these
			// lookups.
			SceneNode rollNode = cardNode.getParent();
			SceneNode transNode = rollNode.getParent();
			SceneNode pitchNode = transNode.getParent();


			float speed = HUMAN_CARD_SPEED;
			if (isAutoplaying())
			{
				speed /= 2;
			}

			final List<EndPropertyAnimationDesc> propList = Arrays.asList(
					new EndPropertyAnimationDesc(cardNode, "xPos", 0.0f, speed, -1.0f),
					new EndPropertyAnimationDesc(rollNode, "rollAngle", 0.0f, speed, -1.0f),
					new EndPropertyAnimationDesc(cardNode, "yPos", 0.0f, speed, -1.0f),
					new EndPropertyAnimationDesc(transNode, "yPos", -0.5f, speed, -1.0f),
					new EndPropertyAnimationDesc(cardNode, "rollAngle", 180, speed, -1.0f),
					new EndPropertyAnimationDesc(pitchNode, "pitchAngle", 0.0f, speed, -1.0f),
					new EndPropertyAnimationDesc(cardNode, "zPos", cardsPlayedInCurrentTrick * 0.001f, 0.1f, -1.0f),
					new EndPropertyAnimationDesc(transNode, "zPos", 0.0f, speed, -1.0f));
			List<Animation> anims = scene.submitAnimations(propList);
			for (Animation anim : anims)
			{
				set.add(anim);
			}

			playCardSound.play();

			// Put the card in the center of the trick group.
			playedCardObject.removeFromGroup("PlayerCards");
			playedCardObject.getSceneNode().removeFromGroup("PlayerCards");
			playedCardObject.getSceneNode().removeFromGroup("CardNodes:Bottom");
			pitchNode.removeFromGroup("PlayerCardPitchNodes");
			playedCardObject.addToGroup("TrickPlayedCards");
			playedCardObject.setIntersectable(false);

			// The played card has already left "PlayerCards", so only the remaining hand is
			// disabled here.
			for (SceneObject remainingCard : scene.getSceneObjectGroupByName("PlayerCards"))
			{
				// We need to Disable player card input temporarily; the next player must play a card:
				remainingCard.setIntersectable(false);
			}

			// Dimmed cards are restored and selection turned off before the remaining hand is
			// reorganized. All three animations join the returned set.
			set.add(resetAllowableCards());
			makeCardsUnselectable();

			set.add(organizeBottomPlayersCards(cardgame.getCurrentHand()));

			set.add(AndroidTimedFinishable.withTime(speed + GameSpeedUtil.speedForRange(cardgame.getOptions().getGameSpeed(), 0.3f, 0.2f, 0.1f)));
		}
		return set;
	}


	/**
	 * This method puts all player cards and their canonical scene nodes in vanilla starting orientation
	 */
	public void hidePlayerCards()
	{
		// TODO: Can we snap all cards in one of three basic orientations?
		List<SceneNode> nodeList = scene.getSceneNodeGroupByName("PlayerCardPitchNodes");
		for (SceneNode node : nodeList)
		{
			node.setyPos(-2);
		}
		nodeList = scene.getSceneNodeGroupByName("CardNodes:Left");
		int index = 0;
		for (SceneNode node : nodeList)
		{
			node.setVisible(true);
			node.setPitchAngle(180);
			// Left cards stack upward from y -1 in 0.25 steps. Right cards run downward from y 1
			// in the same steps.
			node.setyPos(index * 0.25f + -1.0f);
			index++;
		}
		nodeList = scene.getSceneNodeGroupByName("CardNodes:Top");
		index = 0;
		for (SceneNode node : nodeList)
		{
			node.setVisible(true);
			node.setPitchAngle(180);
			node.setYawAngle(0);
			node.setxPos(index * 0.25f + -1.0f);
			node.setzPos(index * 0.001f);
			index++;
		}
		nodeList = scene.getSceneNodeGroupByName("CardNodes:Right");
		index = 0;
		for (SceneNode node : nodeList)
		{
			node.setVisible(true);
			// Same as a -90 roll, written as the positive 270.
			node.setRollAngle(-90 + 360);
			node.setPitchAngle(180);
			node.setyPos(1 - index * 0.25f);
			index++;
		}
		nodeList = scene.getSceneNodeGroupByName("CardNodes:Bottom");
		for (SceneNode node : nodeList)
		{
			node.setVisible(true);
			if (node.getYawAngle() == 0)
			{
				node.setPitchAngle(180);
			}
			// TODO: Skip for AI
			node.getSceneObjects().get(0).setIntersectable(false);
		}
	}

	/**
	 * This method shows the local player's cards face up and hides the other players' cards
	 */
	public void showPlayerCards()
	{
		List<SceneNode> nodeList = scene.getSceneNodeGroupByName("PlayerCardPitchNodes");
		for (SceneNode node : nodeList)
		{
			node.setyPos(0.0f);
		}
		nodeList = scene.getSceneNodeGroupByName("CardNodes:Bottom");
		for (SceneNode node : nodeList)
		{
			node.setPitchAngle(0);
			GraphicsCard card = (GraphicsCard) node.getSceneObjects().get(0);
			// Only fully opaque cards become clickable again; faded cards stay disabled.
			if (card.getOpacity() > 0.98f)
			{
				card.setIntersectable(true);
			}
		}
		nodeList = scene.getSceneNodeGroupByName("CardNodes:Left");
		for (SceneNode node : nodeList)
		{
			node.setVisible(false);
			node.setPitchAngle(90);
			node.setyPos(0.0f);
		}
		nodeList = scene.getSceneNodeGroupByName("CardNodes:Top");
		for (SceneNode node : nodeList)
		{
			node.setVisible(false);
			node.setPitchAngle(90);
			node.setxPos(0.0f);
			node.setzPos(3.0f);
		}
		nodeList = scene.getSceneNodeGroupByName("CardNodes:Right");
		for (SceneNode node : nodeList)
		{
			node.setVisible(false);
			node.setPitchAngle(-90 + 360);
			node.setyPos(0.0f);
		}
	}

	public Finishable hideUnplayableCards(CardGameUIHumanPlayer player)
	{
		final FinishableSet set = new FinishableSet();
		set.setName("HandController.hideUnplayableCards");
		mainLoop:
		for (SceneObject sObject : scene.getSceneObjectGroupByName("PlayerCards"))
		{
			GraphicsCard card = (GraphicsCard) sObject;
			// Playable cards are skipped via the labelled continue. Only the rest are dimmed to
			// half brightness and optionally lowered.
			for (Card aHand : (List<Card>) player.getPlayableCards())
			{
				if (card.getCard().equals(aHand))
				{
					continue mainLoop;
				}
			}
			SceneNode node = card.getSceneNode();
			List<EndPropertyAnimationDesc> propList = new ArrayList<EndPropertyAnimationDesc>(Arrays.asList(
					new EndPropertyAnimationDesc(card, "colorR", 0.5f, 0.2f, -1.0f),
					new EndPropertyAnimationDesc(card, "colorG", 0.5f, 0.2f, -1.0f),
					new EndPropertyAnimationDesc(card, "colorB", 0.5f, 0.2f, -1.0f)));

			if (moveUnplayableCardsDownward)
			{
				// The drop is relative to the card's current height. resetAllowableCards restores
				// the colour but not this offset.
				propList.add(new EndPropertyAnimationDesc(node, "yPos", node.getyPos() - 0.2f, 0.2f, -1.0f));
			}

			List<Animation> anims = scene.submitAnimations(propList);
			for (final Animation anim : anims)
			{
				set.add(anim);
			}
		}
		return set;
	}

	public float trickCardXPos(RelativePlayerPosition position)
	{
		switch (position)
		{
			case Right:
				return 1.0f;
			case Left:
				return -1.0f;
			default:
				return 0.0f;
		}
	}

	public float trickCardYPos(RelativePlayerPosition position)
	{
		switch (position)
		{
			case Top:
				return 1.0f;
			case Bottom:
				return -1.0f;
			default:
				return 0.0f;
		}
	}


	public void makeCardsSelectable()
	{
		for (SceneObject card : scene.getSceneObjectGroupByName("PlayerCards"))
		{
			card.setIntersectable(true);
		}
	}


	public void makeCardsUnselectable()
	{
		for (SceneObject card : scene.getSceneObjectGroupByName("PlayerCards"))
		{
			card.setIntersectable(false);
		}
	}

	/**
	 * Animates the local player's remaining cards out of the hand and removes them from the player card groups.
	 * @return Finishable that is signalled when all animations are complete.
	 */
	public Finishable cleanupBottomPlayersCards()
	{
		final FinishableSet set = new FinishableSet();
		set.setName("HandController.cleanupBottomPlayersCards");
		List<SceneObject> cards = scene.getSceneObjectGroupByName("PlayerCards");
		for (SceneObject object : cards)
		{
			GraphicsCard card = (GraphicsCard) object;
			SceneNode cardNode = card.getSceneNode();
			// Skips the roll node between the card node and the translate node.
			SceneNode transNode = cardNode.getParent().getParent();
			SceneNode pitchNode = transNode.getParent();

			float speed = 1.0f;
			float playSpeed = 0.8f;

			List<EndPropertyAnimationDesc> propList = Arrays.asList(new EndPropertyAnimationDesc(pitchNode, "pitchAngle", 0, playSpeed, -1.0f),
					new EndPropertyAnimationDesc(cardNode, "yPos", cardNode.getyPos() - 2, speed, -1.0f),
					new EndPropertyAnimationDesc(transNode, "zPos", 0.3f, playSpeed, -1.0f));

			List<Animation> anims = scene.submitAnimations(propList);
			for (Animation anim : anims)
			{
				set.add(anim);
			}
			card.removeFromGroup("PlayerCards");
			card.getSceneNode().removeFromGroup("PlayerCards");
		}
		return set;
	}

	// Returns Finishable when animation is complete
	public Finishable resetAllowableCards()
	{
		final FinishableSet set = new FinishableSet();
		set.setName("HandController.resetAllowableCards");
		for (SceneObject object : scene.getSceneObjectGroupByName("PlayerCards"))
		{
			GraphicsCard card = (GraphicsCard) object;
			// The threshold below 1.0 picks out dimmed cards, e.g. those set to 0.5 by
			// hideUnplayableCards, and tolerates float error on full brightness.
			if (card.getColorR() < 0.98f)
			{
				// Magic number
				List<EndPropertyAnimationDesc> propList = Arrays.asList(new EndPropertyAnimationDesc(card, "colorR", 1.0f, 0.2f, -1.0f),
						new EndPropertyAnimationDesc(card, "colorG", 1.0f, 0.2f, -1.0f),
						new EndPropertyAnimationDesc(card, "colorB", 1.0f, 0.2f, -1.0f));
				List<Animation> anims = scene.submitAnimations(propList);
				for (Animation anim : anims)
				{
					set.add(anim);
				}
			}
		}
		return set;
	}

	public abstract Finishable organizeBottomPlayersCards(CardGameHand hand);
}

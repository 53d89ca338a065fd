/*
 * Computes a dialog rectangle in dp screen coordinates that fits between the opponents' on-table
 * score areas and the human player's card fan. To do this it builds throwaway Scene graphs from
 * fixed transforms and values read from the score display, table and hand controllers. It then
 * projects chosen local points through ObjectSpaceMapper. The first computation runs on the
 * "FirstFrameRendered" notification, and onOrientationChanged repeats it. Top and sides are found
 * before the bottom because the bottom step reads dialogBoundsTop.
 */
package com.ixdaria.cardgame.ui;

import android.app.Activity;
import android.util.Log;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.cardgame.RelativePlayerPosition;
import com.ixdaria.cardgame.ui.scenecontrollers.HandController;
import com.ixdaria.cardgame.ui.scenecontrollers.ScoreDisplayController;
import com.ixdaria.cardgame.ui.scenecontrollers.TableController;
import com.ixdaria.cardgame.ui.sceneobjects.OnTableScoreKeyPoint;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.scenegraph.Scene;
import com.ixdaria.mobilestorm.scenegraph.SceneNode;
import com.ixdaria.mobilestorm.util.Float2;
import com.ixdaria.mobilestorm.util.Float3;
import com.ixdaria.mobilestorm.util.ObjectSpaceMapper;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;
import com.galroren.util.Tuple;

import java.util.ArrayList;
import java.util.List;

public class ObjectSpaceHelper {

    // These change based on current scene configuration.
    private float dialogBoundsWidth = -1;
    private float dialogBoundsHeight = -1;
    /**
     * A value of -1 means not yet computed. onOrientationChanged tests dialogBoundsTop against
     * this, so a projected top below zero also counts as not computed.
     */
    private float dialogBoundsTop = -1;
    private float dialogBoundsBottom = -1;
    private float dialogBoundsLeft = -1;
    private float dialogBoundsRight = -1;

    private NotificationCenter notificationCenter;
    private ObjectSpaceMapper objectSpaceMapper;

    private Activity mainActivity;

    public static final boolean showDebugOverlays = false;

    /**
     * notificationCenter is used right after the injection requests, so this constructor depends
     * on those requests filling the fields immediately.
     */
    public ObjectSpaceHelper() {
        DependencyInjector.registerObject(this);
        DependencyInjector.requestInjection(this, "MainActivity", "mainActivity");
        DependencyInjector.requestInjection(this, "ObjectSpaceMapper", "objectSpaceMapper");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");

        notificationCenter.addObserver((n) -> { this.firstFrameRendered(n); }, "FirstFrameRendered");
    }

    public void firstFrameRendered(Notification notification) {
        // The order is required: findDialogBoundsBottom reads dialogBoundsTop, which this call
        // sets.
        findDialogBoundsTopAndSides();
        findDialogBoundsBottom();
    }

    private void findDialogBoundsTopAndSides() {
        // The list order is fixed, and the reads below depend on it. Index 0 is the left player's
        // score top-right, in its small or large variant chosen by a resource flag. Index 1 is the
        // top player's score bottom-left, and index 2 is the right player's avatar bottom-left.
        List<Tuple<RelativePlayerPosition,OnTableScoreKeyPoint>> keyPoints = new ArrayList<>();

        // Line up the dialog left-edge with the right-hand edge of the on-table score
        // top/bottom line-ups correspond to the scoreAreaBottomLeft/avatar location.
        if (AndroidUtils.boolResource(R.bool.small_score_text_area)) {
            keyPoints.add(new Tuple<>(RelativePlayerPosition.Left, OnTableScoreKeyPoint.ScoreAreaTopRightSmall));
        } else {
            keyPoints.add(new Tuple<>(RelativePlayerPosition.Left, OnTableScoreKeyPoint.ScoreAreaTopRightLarge));
        }
        keyPoints.add(new Tuple<>(RelativePlayerPosition.Top, OnTableScoreKeyPoint.ScoreAreaBottomLeft));
        keyPoints.add(new Tuple<>(RelativePlayerPosition.Right, OnTableScoreKeyPoint.AvatarBottomLeft));

        List<Float2> keyPointLocations = new ArrayList<>();
        for (Tuple<RelativePlayerPosition,OnTableScoreKeyPoint> tuple : keyPoints) {
            SceneNode sceneNode = simulateOnTableScoreSceneNode(tuple.getItem1());

            // Each local key point is projected through the model-view matrix of a scene node
            // built for that player position.
            keyPointLocations.add(objectSpaceMapper.screenPointDp(OnTableScoreKeyPoint.getXyz(tuple.getItem2()), sceneNode.getModelViewMatrix()));
        }

        dialogBoundsLeft = keyPointLocations.get(0).getX();
        dialogBoundsTop = keyPointLocations.get(1).getY();
        dialogBoundsRight = keyPointLocations.get(2).getX();

        // Utilize the reflected keypoint to ensure that the target width is self-centering.
        // In dp, as the key points are.
        float screenCenterX = (float)mainActivity.getResources().getDisplayMetrics().widthPixels / mainActivity.getResources().getDisplayMetrics().density / 2.0f;

        // Width is twice the smaller distance from screen centre, so the box is centred and stays
        // clear of both edges. Example: a 400 dp screen has centre 200. With left 60 and right
        // 320, leftOfCenter 140 > rightOfCenter 120, so width = 240 and the box spans 80 to 320.
        // dialogBoundsLeft and dialogBoundsRight keep their raw projected values.
        float leftOfCenter = screenCenterX - dialogBoundsLeft;
        float rightOfCenter = dialogBoundsRight - screenCenterX;

        if (leftOfCenter > rightOfCenter) {
            dialogBoundsWidth = (dialogBoundsRight - screenCenterX) * 2;
        } else {
            dialogBoundsWidth = (screenCenterX - dialogBoundsLeft) * 2;
        }

        Log.d("ObjectSpaceHelper", "Dialog Bounds, width: " + dialogBoundsWidth);
        Log.d("ObjectSpaceHelper", "Dialog Bounds, top: " + dialogBoundsTop);
    }

    private void findDialogBoundsBottom() {
        // Uses the smallest projected y of the local point (0, 0.7, 0) across every card slot in a
        // full hand.
        HandController handController = (HandController)DependencyInjector.getObjectWithGlobalId("HandController");

        int fullHandSize = handController.getCardCountInFullHand();

        // If the full hand size is 0, the loop never runs and the bottom stays Float.MAX_VALUE.
        float minY = Float.MAX_VALUE;
        for (int h = 0; h < fullHandSize; h++) {
            SceneNode sceneNode = simulateHumanCardFanSceneNode(h);

            Float2 screenPoint = objectSpaceMapper.screenPointDp(new Float3(0, 0.7f, 0), sceneNode.getModelViewMatrix());
            if (screenPoint.getY() < minY) {
                minY = screenPoint.getY();
            }
        }

        dialogBoundsBottom = minY;

        float screenCenterY = (float)mainActivity.getResources().getDisplayMetrics().heightPixels / mainActivity.getResources().getDisplayMetrics().density / 2.0f;
        float topOfCenter = screenCenterY - dialogBoundsTop;
        float bottomOfCenter = dialogBoundsBottom - screenCenterY;

        // Uses the same centring rule as the width. Example: a 640 dp tall screen has centre 320.
        // With top 100 and bottom 500, topOfCenter 220 > bottomOfCenter 180, so height = 360.
        if (topOfCenter > bottomOfCenter) {
            dialogBoundsHeight = (dialogBoundsBottom - screenCenterY) * 2;
        } else {
            dialogBoundsHeight = (screenCenterY - dialogBoundsTop) * 2;
        }

        Log.d("ObjectSpaceHelper", "Dialog Bounds, height: " + dialogBoundsHeight);
        Log.d("ObjectSpaceHelper", "Dialog Bounds, bottom: " + dialogBoundsBottom);
    }

    public void onOrientationChanged() {
        // Recomputes only after a first pass has set the top. Before the first frame, the
        // FirstFrameRendered handler does the work instead. All six values go back to -1 before
        // the recompute.
        if (dialogBoundsTop >= 0) {
            dialogBoundsBottom = -1;
            dialogBoundsRight = -1;
            dialogBoundsTop = -1;
            dialogBoundsLeft = -1;
            dialogBoundsHeight = -1;
            dialogBoundsWidth = -1;

            findDialogBoundsTopAndSides();
            findDialogBoundsBottom();
        }
    }

    /**
     * Builds a standalone scene. The table node is moved by the zoom level and pitched -13. The
     * score's position offset comes next, then its scale with y divided by a fixed factor, then a
     * tiny z offset. It returns the innermost node, so that node's model-view matrix carries the
     * whole chain.
     */
    private SceneNode simulateOnTableScoreSceneNode(RelativePlayerPosition relativePlayerPosition) {
        ScoreDisplayController scoreDisplayController = (ScoreDisplayController)DependencyInjector.getObjectWithGlobalId("ScoreDisplayController");
        TableController tableController = (TableController)DependencyInjector.getObjectWithGlobalId("TableController");

        Float2 positionOffset = scoreDisplayController.positionForOnTableScoreAtPosition(relativePlayerPosition);
        float scale = scoreDisplayController.scaleForOnTableScoreAtPosition(relativePlayerPosition);

        Scene scene = new Scene();
        scene.startTransaction();

        SceneNode rootNode = scene.getRootSceneNode();
        SceneNode tableNode = rootNode.createChild();
        tableNode.translate(0.0f, 0.0f, tableController.getZoomLevel());
        tableNode.pitch(-13);

        SceneNode cardFanNode = tableNode.createChild();
        SceneNode humanCardFanNode = cardFanNode.createChild();

        humanCardFanNode.translate(positionOffset.getX(), positionOffset.getY(), 0);

        SceneNode uiComponentNode = humanCardFanNode.createChild();
        uiComponentNode.scale(scale, scale / 2.19428571512f, 1.0f);

        SceneNode dropShadowNode = uiComponentNode.createChild();
        dropShadowNode.translate(0, 0, 0.00015f);

        scene.commitTransaction();

        return dropShadowNode;
    }

    private SceneNode simulateHumanCardFanSceneNode(int index) {
        HandController handController = (HandController)DependencyInjector.getObjectWithGlobalId("HandController");
        TableController tableController = (TableController)DependencyInjector.getObjectWithGlobalId("TableController");

        int fullHandSize = handController.getCardCountInFullHand();

        // Account for the angle that the last element is spread (+ angleSpread / 2).
        float currentAngle = ((handController.getCardFanAngle() * (fullHandSize - 1)) / 2.0f) - (index * handController.getCardFanAngle());

        Scene scene = new Scene();
        scene.startTransaction();

        SceneNode rootNode = scene.getRootSceneNode();
        SceneNode tableNode = rootNode.createChild();
        tableNode.translate(0, 0, tableController.getZoomLevel());
        tableNode.pitch(-13);

        SceneNode cardFanNode = tableNode.createChild();
        cardFanNode.translate(0, 0, 0.001f);

        SceneNode humanCardFanNode = cardFanNode.createChild();
        humanCardFanNode.pitch(13);

        SceneNode humanCardEnclosureNode = humanCardFanNode.createChild();
        // The enclosure sits 1.85 plus the fan radius below the fan node. After the roll, each
        // card moves back up by the radius, so every card lies on an arc of that radius around the
        // enclosure point.
        humanCardEnclosureNode.translate(0, -1.85f - handController.getCardFanRadius(), 0.75f);

        SceneNode humanCardArcNode = humanCardEnclosureNode.createChild();
        humanCardArcNode.roll(currentAngle);

        SceneNode humanCardNode = humanCardArcNode.createChild();
        // The z offset of 0.001 per index layers later cards in front of earlier ones.
        humanCardNode.translate(0, handController.getCardFanRadius(), index * 0.001f);

        scene.commitTransaction();

        return humanCardNode;
    }

    //region Dependency Injection Setters

    public void setMainActivity(Activity mainActivity) {
        // Setters for the objects requested in the constructor.
        this.mainActivity = mainActivity;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setObjectSpaceMapper(ObjectSpaceMapper objectSpaceMapper) {
        this.objectSpaceMapper = objectSpaceMapper;
    }

    //endregion

    //region Accessors

    public float getDialogBoundsWidth() {
        // This accessor and the others below return -1 until the first frame has been rendered.
        return dialogBoundsWidth;
    }

    public float getDialogBoundsHeight() {
        return dialogBoundsHeight;
    }

    public float getDialogBoundsTop() {
        return dialogBoundsTop;
    }

    public float getDialogBoundsBottom() {
        return dialogBoundsBottom;
    }

    public float getDialogBoundsLeft() {
        return dialogBoundsLeft;
    }

    public float getDialogBoundsRight() {
        return dialogBoundsRight;
    }

    //endregion
}

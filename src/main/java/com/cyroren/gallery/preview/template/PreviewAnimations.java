/*
 * Builds fixed preview animation templates as lists of AnimationAction and KeyframeAction steps,
 * with every value written out as a literal. Each factory method creates new lists and new action
 * objects on every call, so results from separate calls share no objects, and the class keeps only
 * two static settings. Most factories return a list of step lists, one step list per preview
 * entry. Within a step list, a step mostly starts from values the previous step ended on, and in
 * most lists the step-length values add up to 3.0. selectSequences maps an index onto five of
 * these factories.
 */
package com.cyroren.gallery.preview.template;

import java.util.ArrayList;

/**
 * 预览的展示模板动画
 */

public class PreviewAnimations {
    /**
     * Initial capacity for the rotate list and the outer translate list. It only sizes the
     * ArrayList's first backing array: lists still grow past it, so changing it never changes what
     * the factories return.
     */
    private static int defaultCapacity = 10;
    /**
     * Equals 3.0, the sum of the per-step values in most lists below. For example, a translate
     * list gives 0.3 + 2.4 + 0.3, a bounce list gives 0.8 + 1.4 + 0.8, and a wobble list gives 0.4
     * + 2.6. The slide lists (0.4 + 2.2 = 2.6) and the rotate list (ten steps of 1.0) do not add
     * up to it.
     */
    private static float defaultDuration = 3.0F;

    /**
     * Every member is static, so callers never need an instance to reach the factories.
     */
    public PreviewAnimations() {
    }

    /**
     * Returns one flat list of ten ROTATE_X steps rather than a list of lists, so its shape
     * differs from the other factories. selectSequences has no branch that reaches it. Each step
     * runs its value from -0.5 to 0.0, and their last arguments add up to 10 × 1.0 = 10.0.
     */
    public static ArrayList<AnimationAction> createRotateSequence() {
        // Sized by defaultCapacity, which is 10, the same as the number of steps added below.
        ArrayList<AnimationAction> rotateActions = new ArrayList(defaultCapacity);
        AnimationAction rotate0 = new AnimationAction(AnimationAction.AnimationType.ROTATE_X, -0.5F, 0.0F, 1.0F);
        AnimationAction rotate1 = new AnimationAction(AnimationAction.AnimationType.ROTATE_X, -0.5F, 0.0F, 1.0F);
        AnimationAction rotate2 = new AnimationAction(AnimationAction.AnimationType.ROTATE_X, -0.5F, 0.0F, 1.0F);
        AnimationAction rotate3 = new AnimationAction(AnimationAction.AnimationType.ROTATE_X, -0.5F, 0.0F, 1.0F);
        AnimationAction rotate4 = new AnimationAction(AnimationAction.AnimationType.ROTATE_X, -0.5F, 0.0F, 1.0F);
        AnimationAction rotate5 = new AnimationAction(AnimationAction.AnimationType.ROTATE_X, -0.5F, 0.0F, 1.0F);
        AnimationAction rotate6 = new AnimationAction(AnimationAction.AnimationType.ROTATE_X, -0.5F, 0.0F, 1.0F);
        AnimationAction rotate7 = new AnimationAction(AnimationAction.AnimationType.ROTATE_X, -0.5F, 0.0F, 1.0F);
        AnimationAction rotate8 = new AnimationAction(AnimationAction.AnimationType.ROTATE_X, -0.5F, 0.0F, 1.0F);
        AnimationAction rotate9 = new AnimationAction(AnimationAction.AnimationType.ROTATE_X, -0.5F, 0.0F, 1.0F);
        // The add order is the playback order of the list; all ten steps are equal, so reordering
        // them changes nothing here.
        rotateActions.add(rotate0);
        rotateActions.add(rotate1);
        rotateActions.add(rotate2);
        rotateActions.add(rotate3);
        rotateActions.add(rotate4);
        rotateActions.add(rotate5);
        rotateActions.add(rotate6);
        rotateActions.add(rotate7);
        rotateActions.add(rotate8);
        rotateActions.add(rotate9);
        return rotateActions;
    }

    /**
     * Returns ten step lists, and selectSequences returns this result for index 0 and for any
     * other index it does not match. Each inner list is raw-typed, so AnimationAction and
     * KeyframeAction objects sit side by side in it without a compile-time type check. A caller
     * reading elements must be ready for either class.
     */
    public static ArrayList<ArrayList<AnimationAction>> createTranslateSequences() {
        ArrayList<ArrayList<AnimationAction>> sequences = new ArrayList(defaultCapacity);

        // The argument 3 is only a capacity hint that matches the three steps added, so adding a
        // fourth step needs no change here.
        ArrayList a1 = new ArrayList(3);
        // Runs TRANSLATE_X from -2.0 to 0.0, and the KeyframeAction after it begins its first
        // value at 0.0, so the item enters without a jump. The trailing 0.3 is the first of the
        // three step values that sum to 3.0.
        AnimationAction a11 = new AnimationAction(AnimationAction.AnimationType.TRANSLATE_X, -2.0F, 0.0F, 0.3F);
        // The last four arguments (0.0, -0.12, 1.15, 0.0) are picked up by the next step. a13
        // starts TRANSLATE_Y at -0.12, the second of them, which keeps the chain continuous.
        KeyframeAction a12 = new KeyframeAction(2.4F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, -0.12F, 1.15F, 0.0F);
        // Moves Y from -0.12 to -2.22 over the closing 0.3, which completes 0.3 + 2.4 + 0.3 = 3.0.
        AnimationAction a13 = new AnimationAction(AnimationAction.AnimationType.TRANSLATE_Y, -0.12F, -2.22F, 0.3F);
        a1.add(a11);
        a1.add(a12);
        a1.add(a13);
        sequences.add(a1);

        ArrayList a2 = new ArrayList(3);
        // Starts TRANSLATE_X at 2.0, the opposite side from the first list. It ends at -0.33,
        // where a22's first value starts.
        AnimationAction a21 = new AnimationAction(AnimationAction.AnimationType.TRANSLATE_X, 2.0F, -0.33F, 0.3F);
        KeyframeAction a22 = new KeyframeAction(2.4F, -0.33F, 0.0F, 1.0F, 0.0F, -0.475F, 0.0F, 1.15F, 0.0F);
        // Begins at -0.475, the fifth argument of a22, so this step continues from where the
        // keyframe step left X.
        AnimationAction a23 = new AnimationAction(AnimationAction.AnimationType.TRANSLATE_X, -0.475F, -2.16F, 0.3F);
        a2.add(a21);
        a2.add(a22);
        a2.add(a23);
        sequences.add(a2);

        ArrayList a3 = new ArrayList(3);
        // Unlike the first two lists, this one opens with a KeyframeAction. Its first group
        // (0.275, 2.025, 1.0, 0.0) is not shared with an earlier step, and its second group is
        // repeated as a32's first group.
        KeyframeAction a31 = new KeyframeAction(0.3F, 0.275F, 2.025F, 1.0F, 0.0F, 0.275F, 0.292F, 1.0F, 0.0F);
        KeyframeAction a32 = new KeyframeAction(2.4F, 0.275F, 0.292F, 1.0F, 0.0F, 0.14F, 0.17F, 0.87F, 0.0F);
        AnimationAction a33 = new AnimationAction(AnimationAction.AnimationType.TRANSLATE_Y, 0.17F, -1.9F, 0.3F);
        a3.add(a31);
        a3.add(a32);
        a3.add(a33);
        sequences.add(a3);

        ArrayList a4 = new ArrayList(3);
        // All three steps here are KeyframeActions, and each step's first four values repeat the
        // previous step's last four. For example, a41 ends at (0.0, 0.296, 1.1, 0.0) and a42
        // starts there. Changing one end value therefore means changing the matching start value
        // in the following step.
        KeyframeAction a41 = new KeyframeAction(0.3F, -2.017F, 0.296F, 1.0F, 0.0F, 0.0F, 0.296F, 1.1F, 0.0F);
        KeyframeAction a42 = new KeyframeAction(2.4F, 0.0F, 0.296F, 1.0F, 0.0F, 0.1F, 0.408F, 1.1F, 0.0F);
        KeyframeAction a43 = new KeyframeAction(0.3F, 0.1F, 0.408F, 1.1F, 0.0F, 2.175F, 0.446F, 1.1F, 0.0F);
        a4.add(a41);
        a4.add(a42);
        a4.add(a43);
        sequences.add(a4);

        ArrayList a5 = new ArrayList(3);
        KeyframeAction a51 = new KeyframeAction(0.3F, 0.0F, -2.02F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
        // A SCALE_OUT step from 1.0 to 1.1 sits in the middle slot, where the other lists place a
        // KeyframeAction. Its trailing 2.4 matches the keyframes' middle value, so the list still
        // sums to 0.3 + 2.4 + 0.3.
        AnimationAction a52 = new AnimationAction(AnimationAction.AnimationType.SCALE_OUT, 1.0F, 1.1F, 2.4F);
        AnimationAction a53 = new AnimationAction(AnimationAction.AnimationType.TRANSLATE_X, 0.0F, -2.117F, 0.3F);
        a5.add(a51);
        a5.add(a52);
        a5.add(a53);
        sequences.add(a5);

        ArrayList a6 = new ArrayList(3);
        KeyframeAction a61 = new KeyframeAction(0.3F, 0.267F, -2.0167F, 1.0F, 0.0F, 0.267F, 0.0F, 1.0F, 0.0F);
        KeyframeAction a62 = new KeyframeAction(2.4F, 0.267F, 0.0F, 1.0F, 0.0F, 0.4167F, -0.058F, 1.15F, 0.0F);
        AnimationAction a63 = new AnimationAction(AnimationAction.AnimationType.TRANSLATE_X, 0.4167F, 2.183F, 0.3F);
        a6.add(a61);
        a6.add(a62);
        a6.add(a63);
        sequences.add(a6);

        ArrayList a7 = new ArrayList(3);
        KeyframeAction a71 = new KeyframeAction(0.3F, -0.258F, -2.025F, 1.0F, 0.0F, -0.258F, -0.1F, 1.0F, 0.0F);
        KeyframeAction a72 = new KeyframeAction(2.4F, -0.258F, -0.1F, 1.0F, 0.0F, -0.3583F, -0.192F, 1.1F, 0.0F);
        AnimationAction a73 = new AnimationAction(AnimationAction.AnimationType.TRANSLATE_X, -0.3583F, -2.192F, 0.3F);
        a7.add(a71);
        a7.add(a72);
        a7.add(a73);
        sequences.add(a7);

        // Only two steps here. The longer second step, 2.7, makes up the missing third step, so
        // the list still sums to 0.3 + 2.7 = 3.0.
        ArrayList a8 = new ArrayList(2);
        KeyframeAction a81 = new KeyframeAction(0.3F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0333F, -0.0167F, 1.05F, 0.0F);
        // Moves the second value from -0.0167 to -2.075 while every other value stays put, so only
        // one axis changes in the exit step.
        KeyframeAction a82 = new KeyframeAction(2.7F, 0.0333F, -0.0167F, 1.05F, 0.0F, 0.0333F, -2.075F, 1.05F, 0.0F);
        a8.add(a81);
        a8.add(a82);
        sequences.add(a8);

        ArrayList a9 = new ArrayList(3);
        KeyframeAction a91 = new KeyframeAction(0.3F, -2.0F, 0.0F, 1.0F, 0.0F, -0.48F, -0.14F, 1.15F, 0.0F);
        KeyframeAction a92 = new KeyframeAction(2.4F, -0.48F, -0.14F, 1.15F, 0.0F, -0.41F, 0.125F, 1.1F, 0.0F);
        // The same TRANSLATE_Y step as a103 in the tenth list. Both exit from 0.125 to 2.167,
        // taking over the value a92 ends on.
        AnimationAction a93 = new AnimationAction(AnimationAction.AnimationType.TRANSLATE_Y, 0.125F, 2.167F, 0.3F);
        a9.add(a91);
        a9.add(a92);
        a9.add(a93);
        sequences.add(a9);

        ArrayList a10 = new ArrayList(3);
        // Enters from 2.0333 on the first value, the opposite side from a91's -2.0, but settles on
        // nearly the same end group.
        KeyframeAction a101 = new KeyframeAction(0.3F, 2.0333F, 0.0F, 1.0F, 0.0F, -0.4833F, -0.1417F, 1.15F, 0.0F);
        KeyframeAction a102 = new KeyframeAction(2.4F, -0.4833F, -0.1417F, 1.15F, 0.0F, -0.4083F, 0.125F, 1.15F, 0.0F);
        AnimationAction a103 = new AnimationAction(AnimationAction.AnimationType.TRANSLATE_Y, 0.125F, 2.167F, 0.3F);
        a10.add(a101);
        a10.add(a102);
        a10.add(a103);
        sequences.add(a10);

        return sequences;
    }

    /**
     * Returns nine single-step lists. Each step is one KeyframeAction whose leading value is 3.0,
     * so a list's whole length sits in that one step. Lists 1, 2 and 6 are equal, as are 3 and 4,
     * and 8 and 9. selectSequences returns this result for index 1.
     */
    public static ArrayList<ArrayList<AnimationAction>> createShakeSequences() {
        // The capacity 9 matches the nine lists added below.
        ArrayList<ArrayList<AnimationAction>> sequences = new ArrayList(9);

        ArrayList a1 = new ArrayList(1);
        // Moves the first value from 0.0 to 0.03 and the third from 1.0 to 1.05, which is a small
        // drift compared with the 2.0-sized moves in the translate lists.
        KeyframeAction a11 = new KeyframeAction(3.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.03F, 0.0F, 1.05F, 0.0F);
        a1.add(a11);
        sequences.add(a1);

        ArrayList a2 = new ArrayList(1);
        KeyframeAction a21 = new KeyframeAction(3.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.03F, 0.0F, 1.05F, 0.0F);
        a2.add(a21);
        sequences.add(a2);

        ArrayList a3 = new ArrayList(1);
        // Runs the third value back from 1.05 to 1.0. The first value's end, 1.0E-4, differs from
        // zero only slightly and is kept exactly as written.
        KeyframeAction a31 = new KeyframeAction(3.0F, 0.0F, 0.0F, 1.05F, 0.0F, 1.0E-4F, 0.0F, 1.0F, 0.0F);
        a3.add(a31);
        sequences.add(a3);

        ArrayList a4 = new ArrayList(1);
        KeyframeAction a41 = new KeyframeAction(3.0F, 0.0F, 0.0F, 1.05F, 0.0F, 1.0E-4F, 0.0F, 1.0F, 0.0F);
        a4.add(a41);
        sequences.add(a4);

        ArrayList a5 = new ArrayList(1);
        KeyframeAction a51 = new KeyframeAction(3.0F, 0.0F, 0.03F, 1.05F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
        a5.add(a51);
        sequences.add(a5);

        ArrayList a6 = new ArrayList(1);
        KeyframeAction a61 = new KeyframeAction(3.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.03F, 0.0F, 1.05F, 0.0F);
        a6.add(a61);
        sequences.add(a6);

        ArrayList a7 = new ArrayList(1);
        // This list mirrors a71's first list counterpart, a11, with -0.03 in place of 0.03, so the
        // drift goes the other way.
        KeyframeAction a71 = new KeyframeAction(3.0F, 0.0F, 0.0F, 1.0F, 0.0F, -0.03F, 0.0F, 1.05F, 0.0F);
        a7.add(a71);
        sequences.add(a7);

        ArrayList a8 = new ArrayList(1);
        KeyframeAction a81 = new KeyframeAction(3.0F, 0.0F, 0.0F, 1.05F, 0.0F, -1.0E-4F, 0.0F, 1.0F, 0.0F);
        a8.add(a81);
        sequences.add(a8);

        ArrayList a9 = new ArrayList(1);
        KeyframeAction a91 = new KeyframeAction(3.0F, 0.0F, 0.0F, 1.05F, 0.0F, -1.0E-4F, 0.0F, 1.0F, 0.0F);
        a9.add(a91);
        sequences.add(a9);

        return sequences;
    }

    /**
     * Returns ten three-step lists whose step values all run 0.8, 1.4, 0.8, which sum to 3.0.
     * selectSequences returns this result for index 2.
     */
    public static ArrayList<ArrayList<AnimationAction>> createBounceSequences() {
        ArrayList<ArrayList<AnimationAction>> sequences = new ArrayList(10);

        ArrayList a1 = new ArrayList(3);
        // Starts the first value at -2.0333 and ends near 0.00833 while the third value grows from
        // 1.0 to 1.04. a12 then picks these up as its first group, with the first value moved by
        // 0.00001.
        KeyframeAction a11 = new KeyframeAction(0.8F, -2.0333F, 0.0F, 1.0F, 0.0F, 0.00833F, 0.0F, 1.04F, 0.0F);
        KeyframeAction a12 = new KeyframeAction(1.4F, 0.00833F, 0.0F, 1.04F, 0.0F, 0.00834F, 1.0E-4F, 1.11F, 0.0F);
        // Carries the first value out to 2.1583 while the third value reaches 1.15, so the item
        // leaves on the side opposite the one it came in from.
        KeyframeAction a13 = new KeyframeAction(0.8F, 0.00834F, 1.0E-4F, 1.11F, 0.0F, 2.1583F, 0.0F, 1.15F, 0.0F);
        a1.add(a11);
        a1.add(a12);
        a1.add(a13);
        sequences.add(a1);

        ArrayList a2 = new ArrayList(3);
        // This list opens with its third value at 1.15, where the first list ended. It then steps
        // back down through 1.11 and 1.04 to 1.0 in reverse order.
        KeyframeAction a21 = new KeyframeAction(0.8F, 0.0F, 2.18333F, 1.15F, 0.0F, 0.0F, 0.0F, 1.11F, 0.0F);
        KeyframeAction a22 = new KeyframeAction(1.4F, 0.0F, 0.0F, 1.11F, 0.0F, 0.001F, 0.001F, 1.04F, 0.0F);
        KeyframeAction a23 = new KeyframeAction(0.8F, 0.001F, 0.001F, 1.04F, 0.0F, -2.18333F, 0.0F, 1.0F, 0.0F);
        a2.add(a21);
        a2.add(a22);
        a2.add(a23);
        sequences.add(a2);

        ArrayList a3 = new ArrayList(3);
        KeyframeAction a31 = new KeyframeAction(0.8F, 2.025F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.04F, 0.0F);
        KeyframeAction a32 = new KeyframeAction(1.4F, 0.0F, 0.0F, 1.04F, 0.0F, 0.001F, 0.001F, 1.11F, 0.0F);
        KeyframeAction a33 = new KeyframeAction(0.8F, 0.001F, 0.001F, 1.11F, 0.0F, 0.0F, 2.175F, 1.0F, 0.0F);
        a3.add(a31);
        a3.add(a32);
        a3.add(a33);
        sequences.add(a3);

        ArrayList a4 = new ArrayList(3);
        KeyframeAction a41 = new KeyframeAction(0.8F, -2.1833F, 0.0F, 1.15F, 0.0F, 0.0F, 0.0F, 1.11F, 0.0F);
        KeyframeAction a42 = new KeyframeAction(1.4F, 0.0F, 0.0F, 1.11F, 0.0F, 0.001F, 0.001F, 1.04F, 0.0F);
        KeyframeAction a43 = new KeyframeAction(0.8F, 0.001F, 0.001F, 1.04F, 0.0F, 0.0F, -2.0167F, 1.0F, 0.0F);
        a4.add(a41);
        a4.add(a42);
        a4.add(a43);
        sequences.add(a4);

        ArrayList a5 = new ArrayList(3);
        KeyframeAction a51 = new KeyframeAction(0.8F, 2.01667F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.04F, 0.0F);
        KeyframeAction a52 = new KeyframeAction(1.4F, 0.0F, 0.0F, 1.04F, 0.0F, 0.001F, 0.001F, 1.11F, 0.0F);
        KeyframeAction a53 = new KeyframeAction(0.8F, 0.001F, 0.001F, 1.11F, 0.0F, 0.0F, 2.1667F, 1.15F, 0.0F);
        a5.add(a51);
        a5.add(a52);
        a5.add(a53);
        sequences.add(a5);

        ArrayList a6 = new ArrayList(3);
        KeyframeAction a61 = new KeyframeAction(0.8F, -2.0333F, 0.0F, 1.15F, 0.0F, 0.00833F, 0.0F, 1.11F, 0.0F);
        KeyframeAction a62 = new KeyframeAction(1.4F, 0.0F, 0.0F, 1.11F, 0.0F, 0.001F, 0.001F, 1.04F, 0.0F);
        KeyframeAction a63 = new KeyframeAction(0.8F, 0.001F, 0.001F, 1.04F, 0.0F, 2.15833F, 0.0F, 1.0F, 0.0F);
        a6.add(a61);
        a6.add(a62);
        a6.add(a63);
        sequences.add(a6);

        ArrayList a7 = new ArrayList(3);
        KeyframeAction a71 = new KeyframeAction(0.8F, 0.0F, 2.18333F, 1.0F, 0.0F, 0.0F, 0.0F, 1.04F, 0.0F);
        KeyframeAction a72 = new KeyframeAction(1.4F, 0.0F, 0.0F, 1.04F, 0.0F, 0.001F, 0.001F, 1.11F, 0.0F);
        KeyframeAction a73 = new KeyframeAction(0.8F, 0.001F, 0.001F, 1.11F, 0.0F, -2.1833F, 0.0F, 1.15F, 0.0F);
        a7.add(a71);
        a7.add(a72);
        a7.add(a73);
        sequences.add(a7);

        ArrayList a8 = new ArrayList(3);
        KeyframeAction a81 = new KeyframeAction(0.8F, 2.025F, 0.0F, 1.15F, 0.0F, 0.0F, 0.0F, 1.11F, 0.0F);
        KeyframeAction a82 = new KeyframeAction(1.4F, 0.0F, 0.0F, 1.11F, 0.0F, 0.001F, 0.001F, 1.04F, 0.0F);
        KeyframeAction a83 = new KeyframeAction(0.8F, 0.001F, 0.001F, 1.04F, 0.0F, 0.0F, 2.1833F, 1.0F, 0.0F);
        a8.add(a81);
        a8.add(a82);
        a8.add(a83);
        sequences.add(a8);

        ArrayList a9 = new ArrayList(3);
        // The only bounce list whose first step moves two values at once, from (-2.1833, -2.0) to
        // (0.0, 0.0).
        KeyframeAction a91 = new KeyframeAction(0.8F, -2.1833F, -2.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.04F, 0.0F);
        KeyframeAction a92 = new KeyframeAction(1.4F, 0.0F, 0.0F, 1.04F, 0.0F, 0.001F, 0.001F, 1.11F, 0.0F);
        KeyframeAction a93 = new KeyframeAction(0.8F, 0.001F, 0.001F, 1.11F, 0.0F, 0.0F, -2.01667F, 1.15F, 0.0F);
        a9.add(a91);
        a9.add(a92);
        a9.add(a93);
        sequences.add(a9);

        ArrayList a10 = new ArrayList(3);
        KeyframeAction a101 = new KeyframeAction(0.8F, 2.01667F, 0.0F, 1.15F, 0.0F, 0.0F, 0.0F, 1.11F, 0.0F);
        KeyframeAction a102 = new KeyframeAction(1.4F, 0.0F, 0.0F, 1.11F, 0.0F, 0.001F, 0.001F, 1.04F, 0.0F);
        KeyframeAction a103 = new KeyframeAction(0.8F, 0.001F, 0.001F, 1.04F, 0.0F, 0.0F, 2.1667F, 1.0F, 0.0F);
        a10.add(a101);
        a10.add(a102);
        a10.add(a103);
        sequences.add(a10);

        return sequences;
    }

    /**
     * Returns ten two-step lists with step values 0.4 and 2.6. In these lists the fourth and
     * eighth arguments hold larger values such as 12.0 and -11.0, where the other factories keep
     * them at 0.0. Lists 4 and 8 are equal. selectSequences returns this result for index 3.
     */
    public static ArrayList<ArrayList<AnimationAction>> createWobbleSequences() {
        ArrayList<ArrayList<AnimationAction>> sequences = new ArrayList(10);

        ArrayList a1 = new ArrayList(2);
        // Goes from (2.275, -0.475, 1.0, 12.0) to (-0.0917, 0.0417, 0.83, -11.0) in the short 0.4
        // step. The fourth value swings by 23.0 between those two groups.
        KeyframeAction a11 = new KeyframeAction(0.4F, 2.275F, -0.475F, 1.0F, 12.0F, -0.0917F, 0.0417F, 0.83F, -11.0F);
        // Nudges the first three values by about 0.0001 while moving the fourth from -11.0 to
        // -13.0. Over the long 2.6 step, almost all of the change is in the fourth value.
        KeyframeAction a12 = new KeyframeAction(2.6F, -0.0917F, 0.0417F, 0.83F, -11.0F, -0.0918F, 0.0418F, 0.831F, -13.0F);
        a1.add(a11);
        a1.add(a12);
        sequences.add(a1);

        ArrayList a2 = new ArrayList(2);
        // Starts with its third value at 0.81 and its fourth at 1.0, rather than the 1.0 and 0.0
        // the other lists begin with.
        KeyframeAction a21 = new KeyframeAction(0.4F, 2.1F, 0.3F, 0.81F, 1.0F, 0.0F, 0.0583F, 0.83F, 8.0F);
        KeyframeAction a22 = new KeyframeAction(2.6F, 0.0F, 0.0583F, 0.83F, 8.0F, 0.001F, 0.0584F, 0.831F, 10.0F);
        a2.add(a21);
        a2.add(a22);
        sequences.add(a2);

        ArrayList a3 = new ArrayList(2);
        KeyframeAction a31 = new KeyframeAction(0.4F, 2.1F, 0.375F, 0.85F, -5.0F, -0.0417F, 0.0333F, 0.83F, 3.0F);
        KeyframeAction a32 = new KeyframeAction(2.6F, -0.0417F, 0.0333F, 0.83F, 3.0F, -0.0418F, 0.0334F, 0.831F, 5.0F);
        a3.add(a31);
        a3.add(a32);
        sequences.add(a3);

        ArrayList a4 = new ArrayList(2);
        KeyframeAction a41 = new KeyframeAction(0.4F, -2.0083F, 0.6F, 0.87F, 6.0F, -0.01667F, 0.0583F, 0.85F, 3.0F);
        KeyframeAction a42 = new KeyframeAction(2.6F, -0.01667F, 0.0583F, 0.85F, 3.0F, -0.01668F, 0.0584F, 0.851F, 1.0F);
        a4.add(a41);
        a4.add(a42);
        sequences.add(a4);

        ArrayList a5 = new ArrayList(2);
        KeyframeAction a51 = new KeyframeAction(0.4F, 2.15F, -0.3833F, 0.85F, -10.0F, 0.0F, 0.0F, 0.86F, -4.0F);
        KeyframeAction a52 = new KeyframeAction(2.6F, 0.0F, 0.0F, 0.86F, -4.0F, 1.0E-4F, 1.0E-4F, 0.861F, -2.0F);
        a5.add(a51);
        a5.add(a52);
        sequences.add(a5);

        ArrayList a6 = new ArrayList(2);
        KeyframeAction a61 = new KeyframeAction(0.4F, -2.067F, -0.592F, 0.85F, -2.0F, 0.0083F, 0.05F, 0.86F, 5.0F);
        KeyframeAction a62 = new KeyframeAction(2.6F, 0.0083F, 0.05F, 0.86F, 5.0F, 0.0084F, 0.05001F, 0.861F, -7.0F);
        a6.add(a61);
        a6.add(a62);
        sequences.add(a6);

        ArrayList a7 = new ArrayList(2);
        KeyframeAction a71 = new KeyframeAction(0.4F, -2.1167F, 0.133F, 0.87F, -3.0F, -0.025F, 0.00833F, 0.85F, 5.0F);
        KeyframeAction a72 = new KeyframeAction(2.6F, -0.025F, 0.00833F, 0.85F, 5.0F, -0.02501F, 0.00834F, 0.851F, 7.0F);
        a7.add(a71);
        a7.add(a72);
        sequences.add(a7);

        ArrayList a8 = new ArrayList(2);
        KeyframeAction a81 = new KeyframeAction(0.4F, -2.0083F, 0.6F, 0.87F, 6.0F, -0.01667F, 0.0583F, 0.85F, 3.0F);
        KeyframeAction a82 = new KeyframeAction(2.6F, -0.01667F, 0.0583F, 0.85F, 3.0F, -0.01668F, 0.0584F, 0.851F, 1.0F);
        a8.add(a81);
        a8.add(a82);
        sequences.add(a8);

        ArrayList a9 = new ArrayList(2);
        KeyframeAction a91 = new KeyframeAction(0.4F, -2.033F, -1.658F, 0.87F, 20.0F, 0.025F, -0.025F, 0.85F, 6.0F);
        KeyframeAction a92 = new KeyframeAction(2.6F, 0.025F, -0.025F, 0.85F, 6.0F, 0.02501F, -0.02501F, 0.851F, 4.0F);
        a9.add(a91);
        a9.add(a92);
        sequences.add(a9);

        ArrayList a10 = new ArrayList(2);
        KeyframeAction a101 = new KeyframeAction(0.4F, -2.192F, 0.05F, 0.85F, 14.0F, 0.0F, 0.0F, 0.87F, 2.0F);
        KeyframeAction a102 = new KeyframeAction(2.6F, 0.0F, 0.0F, 0.87F, 2.0F, 1.0E-4F, 1.0E-4F, 0.871F, 4.0F);
        a10.add(a101);
        a10.add(a102);
        sequences.add(a10);

        return sequences;
    }

    /**
     * Returns nine lists. Six of them use three steps of 0.3, 0.2 and 2.5, and three use two steps
     * of 0.4 and 2.6; both add up to 3.0. Lists 1, 5 and 7 are equal, as are 3 and 9.
     * selectSequences returns this result for index 4.
     */
    public static ArrayList<ArrayList<AnimationAction>> createSwingSequences() {
        ArrayList<ArrayList<AnimationAction>> sequences = new ArrayList(10);

        ArrayList a1 = new ArrayList(3);
        // Starts at a third value of 0.5 and first value of -1.5 and reaches (-0.5, 0.0, 0.8,
        // 0.0). a12 then finishes the entry at (0.0, 0.0, 1.0, 0.0) in only 0.2.
        KeyframeAction a11 = new KeyframeAction(0.3F, -1.5F, 0.33F, 0.5F, 0.0F, -0.5F, 0.0F, 0.8F, 0.0F);
        KeyframeAction a12 = new KeyframeAction(0.2F, -0.5F, 0.0F, 0.8F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
        // The long closing step moves the third value from 1.0 to 1.05 and nudges the first two by
        // 0.001.
        KeyframeAction a13 = new KeyframeAction(2.5F, 0.0F, 0.0F, 1.0F, 0.0F, 0.001F, 0.001F, 1.05F, 0.0F);
        a1.add(a11);
        a1.add(a12);
        a1.add(a13);
        sequences.add(a1);

        ArrayList a2 = new ArrayList(3);
        KeyframeAction a21 = new KeyframeAction(0.3F, -1.5F, -0.33F, 0.5F, 0.0F, -0.5F, 0.0F, 0.8F, 0.0F);
        KeyframeAction a22 = new KeyframeAction(0.2F, -0.5F, 0.0F, 0.8F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
        KeyframeAction a23 = new KeyframeAction(2.5F, 0.0F, 0.0F, 1.0F, 0.0F, 0.001F, 0.001F, 1.05F, 0.0F);
        a2.add(a21);
        a2.add(a22);
        a2.add(a23);
        sequences.add(a2);

        ArrayList a3 = new ArrayList(2);
        // Enters along the second value from -2.0 to 0.0 in 0.4. a32 then starts at (-0.001,
        // 0.001), not exactly where a31 ended.
        KeyframeAction a31 = new KeyframeAction(0.4F, 0.0F, -2.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
        KeyframeAction a32 = new KeyframeAction(2.6F, -0.001F, 0.001F, 1.0F, 0.0F, 0.0F, 0.0F, 1.05F, 0.0F);
        a3.add(a31);
        a3.add(a32);
        sequences.add(a3);

        ArrayList a4 = new ArrayList(3);
        // The same as a11 except that it ends at +0.5 on the first value, and a42 continues from
        // that +0.5.
        KeyframeAction a41 = new KeyframeAction(0.3F, -1.5F, 0.33F, 0.5F, 0.0F, 0.5F, 0.0F, 0.8F, 0.0F);
        KeyframeAction a42 = new KeyframeAction(0.2F, 0.5F, 0.0F, 0.8F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
        KeyframeAction a43 = new KeyframeAction(2.5F, 0.0F, 0.0F, 1.0F, 0.0F, 0.001F, 0.001F, 1.05F, 0.0F);
        a4.add(a41);
        a4.add(a42);
        a4.add(a43);
        sequences.add(a4);

        ArrayList a5 = new ArrayList(3);
        KeyframeAction a51 = new KeyframeAction(0.3F, -1.5F, 0.33F, 0.5F, 0.0F, -0.5F, 0.0F, 0.8F, 0.0F);
        KeyframeAction a52 = new KeyframeAction(0.2F, -0.5F, 0.0F, 0.8F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
        KeyframeAction a53 = new KeyframeAction(2.5F, 0.0F, 0.0F, 1.0F, 0.0F, 0.001F, 0.001F, 1.05F, 0.0F);
        a5.add(a51);
        a5.add(a52);
        a5.add(a53);
        sequences.add(a5);

        ArrayList a6 = new ArrayList(2);
        KeyframeAction a61 = new KeyframeAction(0.4F, 2.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
        KeyframeAction a62 = new KeyframeAction(2.6F, -0.001F, 0.001F, 1.0F, 0.0F, 0.0F, 0.0F, 1.05F, 0.0F);
        a6.add(a61);
        a6.add(a62);
        sequences.add(a6);

        ArrayList a7 = new ArrayList(3);
        KeyframeAction a71 = new KeyframeAction(0.3F, -1.5F, 0.33F, 0.5F, 0.0F, -0.5F, 0.0F, 0.8F, 0.0F);
        KeyframeAction a72 = new KeyframeAction(0.2F, -0.5F, 0.0F, 0.8F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
        KeyframeAction a73 = new KeyframeAction(2.5F, 0.0F, 0.0F, 1.0F, 0.0F, 0.001F, 0.001F, 1.05F, 0.0F);
        a7.add(a71);
        a7.add(a72);
        a7.add(a73);
        sequences.add(a7);

        ArrayList a8 = new ArrayList(3);
        // Mirrors a11 with +1.5 as the first start value, so this item enters from the opposite
        // side.
        KeyframeAction a81 = new KeyframeAction(0.3F, 1.5F, 0.33F, 0.5F, 0.0F, 0.5F, 0.0F, 0.8F, 0.0F);
        KeyframeAction a82 = new KeyframeAction(0.2F, 0.5F, 0.0F, 0.8F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
        KeyframeAction a83 = new KeyframeAction(2.5F, 0.0F, 0.0F, 1.0F, 0.0F, 0.001F, 0.001F, 1.05F, 0.0F);
        a8.add(a81);
        a8.add(a82);
        a8.add(a83);
        sequences.add(a8);

        ArrayList a9 = new ArrayList(2);
        KeyframeAction a91 = new KeyframeAction(0.4F, 0.0F, -2.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
        KeyframeAction a92 = new KeyframeAction(2.6F, -0.001F, 0.001F, 1.0F, 0.0F, 0.0F, 0.0F, 1.05F, 0.0F);
        a9.add(a91);
        a9.add(a92);
        sequences.add(a9);

        return sequences;
    }

    /**
     * Returns six equal two-step SCALE_OUT lists, built with default-capacity ArrayLists.
     * selectSequences has no branch that reaches it.
     */
    public static ArrayList<ArrayList<AnimationAction>> createScaleOutSequences() {
        ArrayList<ArrayList<AnimationAction>> sequences = new ArrayList();

        ArrayList a1 = new ArrayList();
        // Scales from 1.0 to 1.01 in the short 0.2 step. a12 then starts from 1.01, so the two
        // steps join without a jump.
        AnimationAction a11 = new AnimationAction(AnimationAction.AnimationType.SCALE_OUT, 1.0F, 1.01F, 0.2F);
        // Grows from 1.01 to 1.11 over 2.8, so the list sums to 0.2 + 2.8 = 3.0.
        AnimationAction a12 = new AnimationAction(AnimationAction.AnimationType.SCALE_OUT, 1.01F, 1.11F, 2.8F);
        a1.add(a11);
        a1.add(a12);
        sequences.add(a1);

        ArrayList a2 = new ArrayList();
        AnimationAction a21 = new AnimationAction(AnimationAction.AnimationType.SCALE_OUT, 1.0F, 1.01F, 0.2F);
        AnimationAction a22 = new AnimationAction(AnimationAction.AnimationType.SCALE_OUT, 1.01F, 1.11F, 2.8F);
        a2.add(a21);
        a2.add(a22);
        sequences.add(a2);

        ArrayList a3 = new ArrayList();
        AnimationAction a31 = new AnimationAction(AnimationAction.AnimationType.SCALE_OUT, 1.0F, 1.01F, 0.2F);
        AnimationAction a32 = new AnimationAction(AnimationAction.AnimationType.SCALE_OUT, 1.01F, 1.11F, 2.8F);
        a3.add(a31);
        a3.add(a32);
        sequences.add(a3);

        ArrayList a4 = new ArrayList();
        AnimationAction a41 = new AnimationAction(AnimationAction.AnimationType.SCALE_OUT, 1.0F, 1.01F, 0.2F);
        AnimationAction a42 = new AnimationAction(AnimationAction.AnimationType.SCALE_OUT, 1.01F, 1.11F, 2.8F);
        a4.add(a41);
        a4.add(a42);
        sequences.add(a4);

        ArrayList a5 = new ArrayList();
        AnimationAction a51 = new AnimationAction(AnimationAction.AnimationType.SCALE_OUT, 1.0F, 1.01F, 0.2F);
        AnimationAction a52 = new AnimationAction(AnimationAction.AnimationType.SCALE_OUT, 1.01F, 1.11F, 2.8F);
        a5.add(a51);
        a5.add(a52);
        sequences.add(a5);

        ArrayList a6 = new ArrayList();
        AnimationAction a61 = new AnimationAction(AnimationAction.AnimationType.SCALE_OUT, 1.0F, 1.01F, 0.2F);
        AnimationAction a62 = new AnimationAction(AnimationAction.AnimationType.SCALE_OUT, 1.01F, 1.11F, 2.8F);
        a6.add(a61);
        a6.add(a62);
        sequences.add(a6);

        return sequences;
    }

    /**
     * Returns two lists built from equal steps, which add up to 0.4 + 2.2 = 2.6 rather than 3.0.
     * selectSequences has no branch that reaches it.
     */
    public static ArrayList<ArrayList<AnimationAction>> createSlideSequences() {
        ArrayList<ArrayList<AnimationAction>> sequences = new ArrayList();

        ArrayList a1 = new ArrayList();
        // Moves the first value from 1.6 to 0.0 and the third from 0.7 to 0.8 in 0.4. a22 then
        // continues TRANSLATE_X from 0.0.
        KeyframeAction a21 = new KeyframeAction(0.4F, 1.6F, 0.0F, 0.7F, 0.0F, 0.0F, 0.0F, 0.8F, 0.0F);
        // Moves X only from 0.0 to 0.001, which holds the item almost still for the rest of the
        // list.
        AnimationAction a22 = new AnimationAction(AnimationAction.AnimationType.TRANSLATE_X, 0.0F, 0.001F, 2.2F);
        a1.add(a21);
        a1.add(a22);

        ArrayList a2 = new ArrayList();
        KeyframeAction a31 = new KeyframeAction(0.4F, 1.6F, 0.0F, 0.7F, 0.0F, 0.0F, 0.0F, 0.8F, 0.0F);
        AnimationAction a32 = new AnimationAction(AnimationAction.AnimationType.TRANSLATE_X, 0.0F, 0.001F, 2.2F);
        a2.add(a31);
        a2.add(a32);
        // Both lists are added here, after both are filled, so the result holds a1 then a2 in that
        // order.
        sequences.add(a1);
        sequences.add(a2);
        return sequences;
    }

    /**
     * Returns a list of two entries that are the same inner list object, so a change made through
     * one entry shows in the other. Its steps scale from 0.65 through 0.8 to 0.9, which adds up to
     * 0.2 + 2.8 = 3.0. selectSequences has no branch that reaches it.
     */
    public static ArrayList<ArrayList<AnimationAction>> createPulseSequences() {
        ArrayList<ArrayList<AnimationAction>> sequences = new ArrayList();

        ArrayList a1 = new ArrayList();
        // Starts the scale at 0.65, below the 1.0 that the scale-out lists start from. It reaches
        // 0.8 in 0.2, and a12 continues from that 0.8.
        AnimationAction a11 = new AnimationAction(AnimationAction.AnimationType.SCALE_OUT, 0.65F, 0.8F, 0.2F);
        AnimationAction a12 = new AnimationAction(AnimationAction.AnimationType.SCALE_OUT, 0.8F, 0.9F, 2.8F);
        a1.add(a11);
        a1.add(a12);
        sequences.add(a1);

        // Adds the same a1 again rather than a copy.
        sequences.add(a1);

        return sequences;
    }

    // Unknown indices fall back to the translate sequences.
    public static ArrayList<ArrayList<AnimationAction>> selectSequences(int n) {
        // Matches n against the constants 0 to 4 in turn and calls one factory, which builds new
        // lists on each call. For example, n = 2 returns the ten bounce lists and n = 4 the nine
        // swing lists. The rotate, scale-out, slide and pulse factories have no index here.
        if (n == 0) {
            return createTranslateSequences();
        } else if (n == 1) {
            return createShakeSequences();
        } else if (n == 2) {
            return createBounceSequences();
        } else if (n == 3) {
            return createWobbleSequences();
        } else if (n == 4) {
            return createSwingSequences();
        }
        // Reached for negative n and for any n of 5 or more, and it gives the same ten lists that
        // n = 0 gives.
        return createTranslateSequences();
    }
}

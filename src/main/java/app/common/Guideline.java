/*
 * Guideline widget with a single anchor P0 whose position is fed into a LinearSystem from one of
 * three settings: an offset from the parent's start (M0), an offset from its end (N0), or a float
 * value L0. Q0 selects the axis: 0 pairs the parent's top and bottom with anchor P, 1 pairs left
 * and right with anchor O. Each setter t1, u1 and v1 activates its own setting and resets the
 * other two. g adds the matching equations, s1 forces a one-time value that the next g consumes,
 * and m1 reads the solved value back.
 */
package app.common;

public class Guideline extends ConstraintWidget {
    private boolean S0;
    /**
     * Starts as P, which matches Q0's initial value of 0.
     */
    private ConstraintAnchor P0 = this.P;
    protected int M0 = -1;
    protected int N0 = -1;
    protected boolean O0 = true;
    private int Q0 = 0;
    private int R0 = 0;
    protected float L0 = -1.0f;

    @Override
    public boolean h() {
        return true;
    }

    @Override
    public void g(LinearSystem linearSystem, boolean z) {
        boolean parentWrapContent;
        ConstraintWidget parent = (ConstraintWidgetContainer) I();
        if (parent == null) {
            return;
        }
        ConstraintAnchor begin = parent.m(ConstraintAnchor.Type.LEFT);
        ConstraintAnchor end = parent.m(ConstraintAnchor.Type.RIGHT);
        // The horizontal case reads Z[0] of a0; when Q0 is 0, the block below replaces both parent
        // anchors and the flag with the vertical values.
        if (this.a0 == null || this.a0.Z[0] != DimensionBehaviour.WRAP_CONTENT) {
            parentWrapContent = false;
        } else {
            parentWrapContent = true;
        }
        if (this.Q0 == 0) {
            begin = parent.m(ConstraintAnchor.Type.TOP);
            end = parent.m(ConstraintAnchor.Type.BOTTOM);
            parentWrapContent = (this.a0 == null || this.a0.Z[1] != DimensionBehaviour.WRAP_CONTENT) ? false : true;
        }
        // When s1 has set a value and P0.m() holds, that path is used instead of M0/N0/L0, and S0
        // is cleared so it applies to this one call only.
        if (this.S0 && this.P0.m()) {
            SolverVariable guideVariable = linearSystem.q(this.P0);
            linearSystem.f(guideVariable, this.P0.d());
            if (this.M0 != -1) {
                if (parentWrapContent) {
                    linearSystem.h(linearSystem.q(end), guideVariable, 0, 5);
                }
            } else if (this.N0 != -1 && parentWrapContent) {
                SolverVariable endVariable = linearSystem.q(end);
                linearSystem.h(guideVariable, linearSystem.q(begin), 0, 5);
                linearSystem.h(endVariable, guideVariable, 0, 5);
            }
            this.S0 = false;
            return;
        }
        // Precedence is M0, then N0, then L0. After t1(40), M0 is 40 and the guide is tied to the
        // begin anchor with offset 40.
        if (this.M0 != -1) {
            SolverVariable guideVariable = linearSystem.q(this.P0);
            linearSystem.e(guideVariable, linearSystem.q(begin), this.M0, 8);
            if (parentWrapContent) {
                linearSystem.h(linearSystem.q(end), guideVariable, 0, 5);
            }
        } else if (this.N0 != -1) {
            SolverVariable guideVariable = linearSystem.q(this.P0);
            SolverVariable endVariable = linearSystem.q(end);
            // N0 is passed negated because the offset is measured back from the end anchor; u1(30)
            // gives -30 here.
            linearSystem.e(guideVariable, endVariable, -this.N0, 8);
            if (parentWrapContent) {
                linearSystem.h(guideVariable, linearSystem.q(begin), 0, 5);
                linearSystem.h(endVariable, guideVariable, 0, 5);
            }
        } else if (this.L0 != -1.0f) {
            linearSystem.d(LinearSystem.s(linearSystem, linearSystem.q(this.P0), linearSystem.q(end), this.L0));
        }
    }

    /**
     * Both m0 and l0 report S0, which is true from a call to s1 until the next g consumes it.
     */
    @Override
    public boolean m0() {
        return this.S0;
    }

    @Override
    public boolean l0() {
        return this.S0;
    }

    /**
     * Makes P0 the only entry of X and fills every W slot with it, so both collections hold
     * nothing but the guide's one anchor.
     */
    public Guideline() {
        this.X.clear();
        this.X.add(this.P0);
        int length = this.W.length;
        for (int i = 0; i < length; i++) {
            this.W[i] = this.P0;
        }
    }

    /**
     * Returns P0 only for the axis that matches Q0 (left/right when 1, top/bottom when 0); any
     * other type, including the other axis, gives null.
     */
    @Override
    public ConstraintAnchor m(ConstraintAnchor.Type anchorType) {
        switch (anchorType) {
            case LEFT:
            case RIGHT:
                if (this.Q0 == 1) {
                    return this.P0;
                }
                break;
            case TOP:
            case BOTTOM:
                if (this.Q0 == 0) {
                    return this.P0;
                }
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public void m1(LinearSystem linearSystem, boolean z) {
        if (I() == null) {
            return;
        }
        // The solved value of P0 goes to i1 when Q0 is 1 and to j1 otherwise; the parent's v() or
        // U() supplies the remaining size call.
        int x = linearSystem.x(this.P0);
        if (this.Q0 == 1) {
            i1(x);
            j1(0);
            I0(I().v());
            g1(0);
            return;
        }
        i1(0);
        j1(x);
        g1(I().U());
        I0(0);
    }

    public ConstraintAnchor n1() {
        return this.P0;
    }

    public int o1() {
        return this.Q0;
    }

    public int p1() {
        return this.M0;
    }

    public int q1() {
        return this.N0;
    }

    public float r1() {
        return this.L0;
    }

    /**
     * Also sets S0, so the next g takes the fixed-value branch.
     */
    public void s1(int i) {
        this.P0.s(i);
        this.S0 = true;
    }

    public void t1(int i) {
        // Arguments of -1 or below are ignored and leave all three settings unchanged; -1 marks an
        // unset value.
        if (i > -1) {
            this.L0 = -1.0f;
            this.M0 = i;
            this.N0 = -1;
        }
    }

    public void u1(int i) {
        // Same rule as t1: only non-negative offsets are accepted, and they clear M0 and L0.
        if (i > -1) {
            this.L0 = -1.0f;
            this.M0 = -1;
            this.N0 = i;
        }
    }

    public void v1(float f) {
        // Values of -1.0f or below are ignored; an accepted value clears both offsets.
        if (f > -1.0f) {
            this.L0 = f;
            this.M0 = -1;
            this.N0 = -1;
        }
    }

    public void w1(int i) {
        // Does nothing when the axis is unchanged. Otherwise it rebinds P0 to O for 1 or to P for
        // 0 and rebuilds X and W as the constructor does, so they keep pointing at the current
        // anchor.
        if (this.Q0 != i) {
            this.Q0 = i;
            this.X.clear();
            if (this.Q0 == 1) {
                this.P0 = this.O;
            } else {
                this.P0 = this.P;
            }
            this.X.add(this.P0);
            int length = this.W.length;
            for (int i2 = 0; i2 < length; i2++) {
                this.W[i2] = this.P0;
            }
        }
    }
}

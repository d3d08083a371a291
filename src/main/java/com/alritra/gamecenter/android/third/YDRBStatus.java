package com.alritra.gamecenter.android.third;

/**
 * The agreement check boxes' state, shared by the one-pass page (YD) and the code/password screen
 * (CA), and whether the one-pass page was closed by our own code.
 */
public class YDRBStatus {
    private static final YDRBStatus sIns = new YDRBStatus();

    private boolean mYDCheckBoxStatus = false;
    private boolean mCACheckBoxStatus = false;
    private boolean mFinishYDUIByManual = false;

    public static YDRBStatus getInstance() {
        return sIns;
    }

    public boolean isYDCheckBoxStatus() {
        return mYDCheckBoxStatus;
    }

    public void setYDCheckBoxStatus(boolean status) {
        mYDCheckBoxStatus = status;
    }

    public boolean isCACheckBoxStatus() {
        return mCACheckBoxStatus;
    }

    public void setCACheckBoxStatus(boolean status) {
        mCACheckBoxStatus = status;
    }

    public boolean isFinishYDUIByManual() {
        return mFinishYDUIByManual;
    }

    public void setFinishYDUIByManual(boolean byManual) {
        mFinishYDUIByManual = byManual;
    }
}

package com.synerel.callrecorder.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The recordings handed to the player, in list order, and the one that was tapped.
 */
public class ComplexObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<ContactInfo> complexList;
    private int selectedPosition;

    public ComplexObject(ArrayList<ContactInfo> complexList, int selectedPosition) {
        this.complexList = new ArrayList<ContactInfo>(complexList);
        this.selectedPosition = selectedPosition;
    }

    public ArrayList<ContactInfo> getComplexList() {
        return complexList;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}

/*
 * Holds the state of one row in an expandable list: a subdivision name, five deadline strings, an
 * image int and the expanded, parent and swiped flags. The fields are public and also have getters
 * and setters, so a direct write and a setter change the same value.
 */
package com.brivaro.dbt_pocra.data;

public class ExpandableModel {
    public String subdivision_name,ardeadline,acrdeadline,acrrdeadline,acrrrdeadline,acrrrrdeadline;
    /**
     * An int that defaults to 0 until setImage or a direct write sets it.
     */
    public int image;
    /**
     * All three flags start false, so a new row is collapsed, not a parent and not swiped.
     */
    public boolean expanded=false,parent=false,swiped = false;

    public ExpandableModel(){}
    /**
     * Only subdivision_name comes from the argument; every deadline string stays null until it is
     * set.
     */
    public ExpandableModel(String subdivision_name){
        this.subdivision_name = subdivision_name;
        this.ardeadline=ardeadline;
    }

    public String getSubdivision_name() {
        return subdivision_name;
    }

    public void setSubdivision_name(String subdivision_name) {
        this.subdivision_name = subdivision_name;
    }

    public String getArdeadline() {
        return ardeadline;
    }

    public void setArdeadline(String ardeadline) {
        this.ardeadline = ardeadline;
    }

    public String getAcrdeadline() {
        return acrdeadline;
    }

    public void setAcrdeadline(String acrdeadline) {
        this.acrdeadline = acrdeadline;
    }

    public String getAcrrdeadline() {
        return acrrdeadline;
    }

    public void setAcrrdeadline(String acrrdeadline) {
        this.acrrdeadline = acrrdeadline;
    }

    public String getAcrrrdeadline() {
        return acrrrdeadline;
    }

    public void setAcrrrdeadline(String acrrrdeadline) {
        this.acrrrdeadline = acrrrdeadline;
    }

    public String getAcrrrrdeadline() {
        return acrrrrdeadline;
    }

    public void setAcrrrrdeadline(String acrrrrdeadline) {
        this.acrrrrdeadline = acrrrrdeadline;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * A plain setter that notifies nothing, so nothing outside this object learns of the change
     * unless the caller passes it on.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isParent() {
        return parent;
    }

    public void setParent(boolean parent) {
        this.parent = parent;
    }

    public boolean isSwiped() {
        return swiped;
    }

    public void setSwiped(boolean swiped) {
        this.swiped = swiped;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}

package com.torleria.spointApp.data.model;

/**
 * A choice in a pick list (a profession, an interest or a gender) and whether it is checked.
 */
public class Favorite {

    private String professionName;
    private boolean checked;

    public Favorite() {
    }

    public String getProfessionName() {
        return professionName;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public boolean getIsChecked() {
        return checked;
    }

    public void setIsChecked(boolean checked) {
        this.checked = checked;
    }
}

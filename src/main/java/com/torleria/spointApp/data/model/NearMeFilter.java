/*
 * Plain holder of the near-me filter values. It does no validation, so a maximum age below the
 * minimum or a negative distance is kept as given, and the code reading it decides what such
 * values mean.
 */
package com.torleria.spointApp.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The near-me screen's filter, saved in the preferences: distance in km, age range (0 = none),
 * genders, professions and interests.
 */
public class NearMeFilter {

    private int distanceRange;
    private int ageMinLimit;
    private int ageMaxLimit;
    /**
     * The lists start empty, so a fresh filter has no gender, profession or interest entries
     * rather than null ones. The setters keep the caller's list itself without a copy, so later
     * changes to that list show here, and passing null makes the getter return null.
     */
    private List<String> genderList = new ArrayList<>();
    private List<String> professionList = new ArrayList<>();
    private List<String> interests = new ArrayList<>();

    public NearMeFilter() {
    }

    public int getDistanceRange() {
        return distanceRange;
    }

    public void setDistanceRange(int distanceRange) {
        this.distanceRange = distanceRange;
    }

    public int getAgeMinLimit() {
        return ageMinLimit;
    }

    public void setAgeMinLimit(int ageMinLimit) {
        this.ageMinLimit = ageMinLimit;
    }

    public int getAgeMaxLimit() {
        return ageMaxLimit;
    }

    public void setAgeMaxLimit(int ageMaxLimit) {
        this.ageMaxLimit = ageMaxLimit;
    }

    public List<String> getGenderList() {
        return genderList;
    }

    public void setGenderList(List<String> genderList) {
        this.genderList = genderList;
    }

    public List<String> getProfessionList() {
        return professionList;
    }

    public void setProfessionList(List<String> professionList) {
        this.professionList = professionList;
    }

    public List<String> getInterests() {
        return interests;
    }

    public void setInterests(List<String> interests) {
        this.interests = interests;
    }
}

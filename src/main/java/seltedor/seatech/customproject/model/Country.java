/*
 * Holds a country name with its list of calling codes.
 */
package seltedor.seatech.customproject.model;

import java.util.ArrayList;
import java.util.List;

public class Country {
    private String name;
    private List<String> callingCode;

    /**
     * Starts with an empty name and an empty list rather than nulls.
     */
    public Country(){
        name = "";
        callingCode = new ArrayList<String>();
    }

    public Country(String name, List<String> callingCode ){
        this.name = name;
        // Stores the caller's list reference as given.
        this.callingCode = callingCode;
    }
    public List<String> getCallingCode() {
        return callingCode;
    }

    public String getName() {
        return name;
    }

    public void setCallingCode(List<String> callingCode) {
        this.callingCode = callingCode;
    }

    public void setName(String name) {
        this.name = name;
    }
}

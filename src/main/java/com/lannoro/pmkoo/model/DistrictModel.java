/*
 * Holds one district's name and zip code as plain strings; CityModel keeps a list of these, and
 * the no-arg constructor leaves both fields null.
 */
package com.lannoro.pmkoo.model;

/**
 * 地区/县实体类
 */
public class DistrictModel
{

    private String name;
    
    private String zipcode;
    
    public DistrictModel(String name, String zipcode)
    {
        super();
        this.name = name;
        this.zipcode = zipcode;
    }
    
    public DistrictModel()
    {
        super();
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getZipcode()
    {
        return zipcode;
    }
    
    public void setZipcode(String zipcode)
    {
        this.zipcode = zipcode;
    }
    
    @Override
    public String toString()
    {
        // Also used when CityModel.toString prints its district list.
        return "DistrictModel [name=" + name + ", zipcode=" + zipcode + "]";
    }
    
}

/*
 * Holds one city's name together with the list of its districts, each a DistrictModel; the no-arg
 * constructor leaves both null.
 */
package com.lannoro.pmkoo.model;

import java.util.List;

/**
 * 城市实体类
 */
public class CityModel
{
    private String name;
    
    private List<DistrictModel> districtList;
    
    public CityModel(String name, List<DistrictModel> districtList)
    {
        super();
        this.name = name;
        // Keeps the caller's list object itself, so later changes to that list show through
        // getDistrictList.
        this.districtList = districtList;
    }
    
    public CityModel()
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
    
    public List<DistrictModel> getDistrictList()
    {
        return districtList;
    }
    
    public void setDistrictList(List<DistrictModel> districtList)
    {
        this.districtList = districtList;
    }
    
    @Override
    public String toString()
    {
        // Each district is printed through DistrictModel.toString.
        return "CityModel [name=" + name + ", districtList=" + districtList + "]";
    }
    
}

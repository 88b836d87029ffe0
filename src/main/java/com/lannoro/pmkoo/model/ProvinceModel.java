/*
 * Plain holder for a province name and its list of CityModel entries, built either empty or with
 * both values. The list is stored as given, and toString prints it through the list's own
 * toString.
 */
package com.lannoro.pmkoo.model;

import java.util.List;

/**
 *省实体
 *
 */
public class ProvinceModel {

	/**
	 * 省名字
	 */
	private String name;
	/**
	 * 下属城市
	 */
	private List<CityModel> cityList;

	public ProvinceModel(){
		
	}
	/**
	 * 省名字
	 * 下属城市
	 */
	public ProvinceModel(String name,List<CityModel> cityList){
		this.name = name;
		this.cityList = cityList;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<CityModel> getCityList() {
		return cityList;
	}
	public void setCityList(List<CityModel> cityList) {
		this.cityList = cityList;
	}
	@Override
	public String toString() {
		return "ProvinceModel [name=" + name + ", cityList=" + cityList + "]";
	}
	
}

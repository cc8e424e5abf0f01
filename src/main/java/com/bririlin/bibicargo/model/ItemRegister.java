/*
 * Serializable entity for one declared item, per the class note. It holds the courier company and
 * tracking number, the contents, remarks, an image string, the city, a unit type, three size
 * strings, the weight in kg and the post time. An isCheck flag records whether the item is
 * currently selected. Every field has a plain getter and setter, and nothing is validated or
 * derived.
 */
package com.bririlin.bibicargo.model;

import java.io.Serializable;

/***
 * 申报物品实体类
 */
public class ItemRegister implements Serializable{
    
    
    private static final long serialVersionUID = 1L;

    // 当前选中的状态
    private boolean isCheck;
    
    private int id;
    private String express_company;
    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getItem_image() {
        return item_image;
    }

    public void setItem_image(String item_image) {
        this.item_image = item_image;
    }

    private String remarks;
    private String item_image;


    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
    private String city;

    /****1:件;2:包;3:箱;4:桶****/
    private int item_type;
    /**
     * Per the note above the field, 1 to 4 stand for the listed packing units; any other int is
     * stored as given.
     */
    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }
    /**
     * Dimensions are held as strings, unlike kg, which is a double, so they must be parsed before
     * any volume arithmetic.
     */
    private String weight_height;

    private String weight_long;
    private String item_content;
    private String express_number;
    private double kg;

    private String weight_wide;
    private String post_time;
    /**
     * Because the getter and setter are named isCheck/setCheck, JavaBeans-style tools see a
     * boolean property called check, not isCheck.
     */
    public boolean isCheck() {
        return isCheck;
    }
    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getExpress_company() {
        return express_company;
    }
    public void setExpress_company(String express_company) {
        this.express_company = express_company;
    }
    public int getItem_type() {
        return item_type;
    }
    public String getWeight_height() {
        return weight_height;
    }
    public void setWeight_height(String weight_height) {
        this.weight_height = weight_height;
    }
    public String getWeight_long() {
        return weight_long;
    }
    public void setWeight_long(String weight_long) {
        this.weight_long = weight_long;
    }
    
    public String getItem_content() {
        return item_content;
    }
    public void setItem_content(String item_content) {
        this.item_content = item_content;
    }
    public String getExpress_number() {
        return express_number;
    }
    public void setExpress_number(String express_number) {
        this.express_number = express_number;
    }
   
    /**
     * The weight in kilograms as a double. It reads 0.0 when it was never set.
     */
    public double getKg() {
        return kg;
    }
    public void setKg(double kg) {
        this.kg = kg;
    }
    public String getWeight_wide() {
        return weight_wide;
    }
    public void setWeight_wide(String weight_wide) {
        this.weight_wide = weight_wide;
    }
    public String getPost_time() {
        return post_time;
    }
    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }
}

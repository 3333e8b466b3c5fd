/*
 * Holds one survey category as SurveyParser.parseCategories builds it, with every scalar field
 * kept as a string. Top-level categories get id, parent id, name, description and key. Only nested
 * subcategories receive type name, type value and point, so those stay null on top-level entries.
 * Parent id, key, description and the type fields have setters but no getters here.
 */
package app.pelritix.data;

import java.util.List;

public class Category {

    private String id;
    private String parentId;
    private String categoryName;
    private String categoryKey;
    private String categoryDesc;
    private String point;
    private String typeValue;
    private String typeName;
    /**
     * Null unless the JSON carried a non-null subcategories array; the parser fills it one level
     * deep only, so a subcategory never has its own subcategories.
     */
    private List<Category> subcategories;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Raw string from the JSON that callers must parse themselves; it is null on top-level
     * categories, which the parser never gives a point.
     */
    public String getPoint() {
        return point;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public void setCategoryDesc(String categoryDesc) {
        this.categoryDesc = categoryDesc;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<Category> getSubcategories() {
        return subcategories;
    }

    public void setSubcategories(List<Category> subcategories) {
        this.subcategories = subcategories;
    }
}

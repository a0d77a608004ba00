/*
 * Plain value object with a name, a description, two category numbers and a favorite flag. Inside
 * this package the simple name Thread refers to this class rather than java.lang.Thread, so code
 * here that needs the platform thread must use its full name.
 */
package prinonix.learnenglishspeaking.model;

public class Thread {

    private String name;
    private Integer category1;
    private Integer category2;
    private String description;
    private Boolean favorite;
    public Thread() {}

    /**
     * The arguments come in a different order from the fields: both category numbers first, then
     * name, description and favorite.
     */
    public Thread(Integer category1, Integer category2, String name, String description, Boolean favorite) {

        this.name = name;
        this.category1 = category1;
        this.category2 = category2;
        this.description = description;
        this.favorite = favorite;
    }

    public Integer getCategory2() {
        return category2;
    }

    public void setCategory2(Integer category2) {
        this.category2 = category2;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory1(Integer category1) {
        this.category1 = category1;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }
    /**
     * May return null, and unboxing that into a boolean throws NullPointerException.
     */
    public Boolean getFavorite() {
        return favorite;
    }
    public Integer getCategory1() {
        return category1;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
}

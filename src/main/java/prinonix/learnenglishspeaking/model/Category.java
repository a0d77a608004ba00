/*
 * Plain value object for a category. The id and lesson count are boxed Integer and may be null,
 * and the no-argument constructor leaves every field null until the setters fill them.
 */
package prinonix.learnenglishspeaking.model;

public class Category {
    private Integer id;
    private String name;
    private Integer lessons;

    public Category() {}

    public Category(Integer id, String name, Integer lessons) {
        this.id = id;
        this.name = name;
        this.lessons = lessons;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLessons(Integer lessons) {
        this.lessons = lessons;
    }

    public Integer getLessons() {
        return lessons;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

/*
 * Plain row for the menu list. The constructor stores the id, name, photo URL and price text, and
 * MenuAdapter reads price straight from the public field because it has no getter.
 */
package app.menu.list;

/**
 * A user (waiter) row for MenuAdapter.
 */
public class User {

    public String name;
    public String photoUrl;
    public int id;
    public String price;

    public User(
            int id, String name, String photoUrl,
            String linkMenu, String price
            ){
        this.name = name;
        this.photoUrl = photoUrl;
        this.id = id;
        this.price = price;
    }


    public int getId(){ return id; }
    public String getName(){ return name; }
    public String getPhotoUrl(){ return photoUrl; }

}

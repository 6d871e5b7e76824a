package fendavik.dva.com.fendavik.model;

/**
 * One person of the support network. The id is the phone data row _ID of the address book.
 */
public class Contact {

    private String id;
    private String name;
    private String number;

    public Contact(String id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}

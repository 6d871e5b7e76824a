package fendavik.dva.com.fendavik.model;

/**
 * One support service of the asset json/support_service_numbers.json, as Gson reads it.
 */
public class PhoneNumber {

    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}

package goat.util;

import java.io.Serializable;

/**
 * The registration record read from license.key by Helper.readRegistrationInfo.
 */
public class DataFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String user;

    private String company;

    private String dataId;

    public String getUser() {
        return user;
    }

    /**
     * @return the registered company, or null when none was given.
     */
    public String getCompany() {
        return company;
    }

    public String getDataId() {
        return dataId;
    }
}

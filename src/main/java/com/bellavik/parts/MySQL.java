/*
 * Wraps JDBC access to a MySQL parts inventory and a separate user database for a desktop client.
 * login() checks credentials over HTTPS and stores the returned database password in
 * XPartsGUI.pass; conn() reads that password, so login() must succeed before conn() can open a
 * connection. Each data method takes a caller-owned Connection, builds SQL into the shared sql
 * field, runs it through the shared preparedSQL field, and returns a flag, count, string or row
 * map. Failures are printed, and the method returns its default value instead of throwing. Because
 * every method overwrites sql and preparedSQL, two calls running at once on one instance replace
 * each other's statement.
 */
package com.bellavik.parts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.JOptionPane;

public abstract class MySQL implements Runnable{
    
    private String host = "parts-db.example";
    private String user = "xpartsdatabase";
    /**
     * Filled from XPartsGUI.pass on every conn() call rather than at construction, so a password
     * stored by login() after this object exists is still used.
     */
    private String pass;
    /**
     * Schema prefix for every parts table. The JDBC URL names no schema, so every query has to
     * qualify its tables with this name or with userdatabase.
     */
    private String database = "xpartsdatabase";
    /**
     * Schema prefix for the users table, read through the same connection as the parts tables.
     */
    private String userdatabase = "xwaredatabase";
    
    /**
     * Shared by all query methods, each of which reassigns it. A method that must not lose its
     * statement closes it before calling another method of this class.
     */
    private PreparedStatement preparedSQL = null;
    /**
     * The last SQL text built. Each method sets it before preparing, so its value between calls
     * has no meaning.
     */
    private String sql;
    
    /**
     * Column order here is the binding order. Index 0 binds to parameter 1 in copyPart and
     * addEditPart, and to parameter 2 in referencePart, so reordering this array means reordering
     * every set call in those methods.
     */
    private String[] fieldArray = {
        "part_category_id",
        "part_category_type_id",
        "part_package",
        "part_brand_id",
        "part_store_id",
        "part_number",
        "user_id",
        "part_list_notes",
        "part_list_location",
        "part_list_share",
        "part_list_quantity",
        "wish_list",
        "in_stock",
        "part_termination",
        "datasheet",
        "part_value",
    };
    
    /**
     * Sixteen columns in fieldArray order, matching the sixteen placeholders in the INSERTs of
     * copyPart and addEditPart.
     */
    private String fieldsInsert = "(" + fieldArray[0] + ", " + fieldArray[1] + ", " + fieldArray[2]
        + ", " + fieldArray[3] + ", " + fieldArray[4] + ", " + fieldArray[5]
        + ", " + fieldArray[6] + ", " + fieldArray[7] + ", " + fieldArray[8]
        + ", " + fieldArray[9] + ", " + fieldArray[10] + ", " + fieldArray[11]
        + ", " + fieldArray[12] + ", " + fieldArray[13] + ", " + fieldArray[14]
        + ", " + fieldArray[15] + ")";
    
    /**
     * Same list with parts_list_id in front, giving seventeen columns. referencePart binds SQL
     * NULL to that first column and the parts fields to positions 2 to 17.
     */
    private String fieldsDuplicate = "(parts_list_id, " + fieldArray[0] + ", " + fieldArray[1] + ", " + fieldArray[2]
        + ", " + fieldArray[3] + ", " + fieldArray[4] + ", " + fieldArray[5]
        + ", " + fieldArray[6] + ", " + fieldArray[7] + ", " + fieldArray[8]
        + ", " + fieldArray[9] + ", " + fieldArray[10] + ", " + fieldArray[11]
        + ", " + fieldArray[12] + ", " + fieldArray[13] + ", " + fieldArray[14]
        + ", " + fieldArray[15] + ")";
    
    /**
     * Returns an open connection, or null when the driver class cannot be loaded or the connection
     * fails. A SQLException shows a modal Swing error dialog with the message, SQL state and
     * vendor code. Any other exception is only printed. Callers must check for null before using
     * the result.
     */
    public Connection conn() {
        
        Connection conn = null;
        
        try {
            // Loading the driver class runs its static registration with DriverManager, so
            // getConnection can resolve the jdbc:mysql URL.
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            
            try {
                
                pass = XPartsGUI.pass;
                // User and password travel as URL query parameters. No schema is selected, so all
                // SQL in this class uses schema-qualified table names.
                conn = DriverManager.getConnection("jdbc:mysql://" + host + "?" + "user=" + user + "&password=" + pass);
                
            } catch (SQLException ex) {
                
                String error = "SQLException: " + ex.getMessage() + "\n" +
                               "SQLState: " + ex.getSQLState() + "\n" +
                               "VendorError: " + ex.getErrorCode();
                JOptionPane.showMessageDialog(null, error,
                        "Connection Error", JOptionPane.ERROR_MESSAGE);
                
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Still null if either try block failed.
        return conn;
        
    }
    
    /**
     * Expects a non-null connection, because only SQLException is caught. Passing the null
     * returned by a failed conn() throws NullPointerException to the caller.
     */
    public void connClose(Connection conn) {
        
        try {
            
            conn.close();
            
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Counts datasheet rows, either all of them or only those whose user_id is userID when myData
     * is set. The count is returned as the string read from the first column. If the query fails
     * or returns no row, the result stays "0".
     */
    public String getDatasheetCount(Connection conn, boolean myData, int userID) {
        
        ResultSet rs;
        String dsCount = "0";
        
        if (myData) {
            sql = "SELECT count(part_datasheet_id) FROM " + database + ".part_datasheets WHERE user_id = ?";
        } else {
            sql = "SELECT count(part_datasheet_id) FROM " + database + ".part_datasheets";
        }

        try {

            preparedSQL = conn.prepareStatement(sql);

            // The placeholder exists only in the filtered SQL. Binding index 1 on the unfiltered
            // statement would throw.
            if (myData) {
                preparedSQL.setInt(1, userID);
            }

            rs = preparedSQL.executeQuery();

            if (rs.next()) {
                dsCount = rs.getString(1);
            }

            rs.close();
            preparedSQL.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return dsCount;
        
    }
    
    /**
     * Adds a wish-list copy of part for userID and then links it to the original. It inserts a
     * parts_list row with wish_list fixed at 1 and the given quantity, then inserts a
     * wish_list_reference row pairing the original's parts_list_id with the new row's id. The
     * result is true only when both inserts affect exactly one row. part is indexed by
     * InventoryModel constants, and its values are bound as strings.
     */
    public boolean referencePart(Connection conn, String[] part, int userID, String quantity) {
        
        boolean didCopy = false;
        int wish = 1;
        
        sql = "INSERT INTO " + database + ".parts_list " 
            + fieldsDuplicate + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        try {

            preparedSQL = conn.prepareStatement(sql);

            // Parameter 1 is the parts_list_id column of fieldsDuplicate. SQL NULL is bound there
            // so the database decides the new row's id.
            preparedSQL.setString(1, null);
            preparedSQL.setString(2, part[InventoryModel.PART_CATEGORY_ID]);
            preparedSQL.setString(3, part[InventoryModel.PART_CATEGORY_TYPE_ID]);
            preparedSQL.setString(4, part[InventoryModel.PART_PACKAGE]);
            preparedSQL.setString(5, part[InventoryModel.PART_BRAND_ID]);
            preparedSQL.setString(6, part[InventoryModel.PART_STORE_ID]);
            preparedSQL.setString(7, part[InventoryModel.PART_NUMBER]);
            preparedSQL.setInt(8, userID);
            preparedSQL.setString(9, part[InventoryModel.PART_LIST_NOTES]);
            preparedSQL.setString(10, part[InventoryModel.PART_LIST_LOCATION]);
            preparedSQL.setString(11, part[InventoryModel.PART_LIST_SHARE]);
            // The caller's quantity replaces the part's own quantity, unlike copyPart, which keeps
            // PART_LIST_QUANTITY.
            preparedSQL.setString(12, quantity);
            preparedSQL.setInt(13, wish);
            preparedSQL.setString(14, part[InventoryModel.IN_STOCK]);
            preparedSQL.setString(15, part[InventoryModel.PART_TERMINATION]);
            preparedSQL.setString(16, part[InventoryModel.DATASHEET]);
            preparedSQL.setString(17, part[InventoryModel.PART_VALUE]);

            int copied = preparedSQL.executeUpdate();
            
            // The reference row is written only when the copy exists, so LAST_INSERT_ID() below
            // refers to that copy.
            if (copied == 1) {
                
                // link the original part to the wish list copy just inserted
                sql = "INSERT INTO " + database + ".wish_list_reference " 
                    + "(parts_list_id, parts_list_ref) VALUES (?,LAST_INSERT_ID())";
                // Closed before the field is reassigned; otherwise the first statement could no
                // longer be reached.
                preparedSQL.close();
                // MySQL keeps LAST_INSERT_ID() per connection. This statement must run on the same
                // conn, with no other insert in between, to pick up the copy's id.
                preparedSQL = conn.prepareStatement(sql);
                // The original part's id goes in parts_list_id, and the new copy's id goes in
                // parts_list_ref. movePart and deletePart search on parts_list_ref to find the
                // copy's link.
                preparedSQL.setString(1, part[InventoryModel.PART_LIST_ID]);
                
                int inserted = preparedSQL.executeUpdate();
                
                if (inserted == 1) {
                    didCopy = true;
                }
                
            }
            
            // Closes whichever statement is current: the reference insert, or the first insert if
            // it did not affect one row.
            preparedSQL.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return didCopy;
        
    }
    
    /**
     * Inserts part as a new parts_list row owned by userID, with the wish_list flag taken from
     * wishlist and the quantity taken from the part itself. When ownCopy is false, the part's
     * non-empty value, package and termination are also added to userID's lookup lists for its
     * category. The result reflects only the main insert, where exactly one affected row gives
     * true. Lookup additions do not change it.
     */
    public boolean copyPart(Connection conn, String[] part, int userID, boolean wishlist, boolean ownCopy) {
        
        boolean didCopy = false;
        // wishlist true stores 1 and false stores 0. movePart reads and flips this same column.
        int wish = 0;
        
        if (wishlist) {
            wish = 1;
        }
        
        sql = "INSERT INTO " + database + ".parts_list " 
            + fieldsInsert + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        try {

            preparedSQL = conn.prepareStatement(sql);

            preparedSQL.setString(1, part[InventoryModel.PART_CATEGORY_ID]);
            preparedSQL.setString(2, part[InventoryModel.PART_CATEGORY_TYPE_ID]);
            preparedSQL.setString(3, part[InventoryModel.PART_PACKAGE]);
            preparedSQL.setString(4, part[InventoryModel.PART_BRAND_ID]);
            preparedSQL.setString(5, part[InventoryModel.PART_STORE_ID]);
            preparedSQL.setString(6, part[InventoryModel.PART_NUMBER]);
            preparedSQL.setInt(7, userID);
            preparedSQL.setString(8, part[InventoryModel.PART_LIST_NOTES]);
            preparedSQL.setString(9, part[InventoryModel.PART_LIST_LOCATION]);
            preparedSQL.setString(10, part[InventoryModel.PART_LIST_SHARE]);
            preparedSQL.setString(11, part[InventoryModel.PART_LIST_QUANTITY]);
            preparedSQL.setInt(12, wish);
            preparedSQL.setString(13, part[InventoryModel.IN_STOCK]);
            preparedSQL.setString(14, part[InventoryModel.PART_TERMINATION]);
            preparedSQL.setString(15, part[InventoryModel.DATASHEET]);
            preparedSQL.setString(16, part[InventoryModel.PART_VALUE]);

            int copied = preparedSQL.executeUpdate();
            // Closed before the add* calls, because they reassign preparedSQL.
            preparedSQL.close();
            
            if (copied == 1) {
                didCopy = true;
            }
            
            // These lookup inserts run whether or not the main insert affected a row.
            if (!ownCopy) {
                
                // Null and empty strings are skipped. Integer.valueOf on a non-numeric category id
                // throws NumberFormatException, which leaves the method because only SQLException
                // is caught.
                if (part[InventoryModel.PART_VALUE] != null && !part[InventoryModel.PART_VALUE].equals("")) {
                    addValue(conn, Integer.valueOf(part[InventoryModel.PART_CATEGORY_ID]), part[InventoryModel.PART_VALUE], userID);
                }
                
                if (part[InventoryModel.PART_PACKAGE] != null && !part[InventoryModel.PART_PACKAGE].equals("")) {
                    addPackage(conn, Integer.valueOf(part[InventoryModel.PART_CATEGORY_ID]), part[InventoryModel.PART_PACKAGE], userID);
                }
                
                if (part[InventoryModel.PART_TERMINATION] != null && !part[InventoryModel.PART_TERMINATION].equals("")) {
                    addTermination(conn, Integer.valueOf(part[InventoryModel.PART_CATEGORY_ID]), part[InventoryModel.PART_TERMINATION], userID);
                }
                
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return didCopy;
        
    }
    
    /**
     * Adds one termination choice for a category and user, which getTerminations reads back.
     * INSERT IGNORE makes MySQL skip a row that would break a unique key instead of raising an
     * error, so repeated calls with the same values do not throw. The affected-row count is not
     * checked.
     */
    public void addTermination(Connection conn, int partCategory, String value, int userID) {
        
        // Uses MySQL's INSERT ... SET form, so the column-to-parameter pairing is named in the
        // statement itself.
        sql = "INSERT IGNORE into " + database + ".part_termination "
                + "SET part_category_id = ?, part_termination = ?, user_id = ?";
        
        try {
            
            preparedSQL = conn.prepareStatement(sql);
            
            preparedSQL.setInt(1, partCategory);
            preparedSQL.setString(2, value);
            preparedSQL.setInt(3, userID);
            
            preparedSQL.executeUpdate();
            preparedSQL.close();
            
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Same pattern as addTermination for the part_package table, which getPackages reads back by
     * category and user.
     */
    public void addPackage(Connection conn, int partCategory, String value, int userID) {
        
        sql = "INSERT IGNORE into " + database + ".part_package "
                + "SET part_category_id = ?, part_package = ?, user_id = ?";
        
        try {
            
            preparedSQL = conn.prepareStatement(sql);
            
            preparedSQL.setInt(1, partCategory);
            preparedSQL.setString(2, value);
            preparedSQL.setInt(3, userID);
            
            preparedSQL.executeUpdate();
            preparedSQL.close();
            
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Same pattern as addTermination for the part_value table, which getValues reads back by
     * category and user.
     */
    public void addValue(Connection conn, int partCategory, String value, int userID) {
        
        sql = "INSERT IGNORE into " + database + ".part_value "
                + "SET part_category_id = ?, part_value = ?, user_id = ?";
        
        try {
            
            preparedSQL = conn.prepareStatement(sql);
            
            preparedSQL.setInt(1, partCategory);
            preparedSQL.setString(2, value);
            preparedSQL.setInt(3, userID);
            
            preparedSQL.executeUpdate();
            preparedSQL.close();
            
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Either merges a wish-list copy into its original or flips a part's wish-list flag. With
     * merge, partID is taken as a copy: its reference row gives the original's id, quantity is
     * added to the original's stored quantity, and then the reference row and the copy are
     * deleted. Without merge, only wish_list is changed, and deref additionally removes reference
     * rows that name partID as the copy. Returns true when the key update affects exactly one row.
     */
    public boolean movePart(Connection conn, int partID, boolean wishlist, boolean merge, int quantity, boolean deref) {
        
        boolean didMove = false;
        
        if (merge) {
            
            sql = "SELECT ref_id, parts_list_id FROM " 
                + database + ".wish_list_reference WHERE parts_list_ref = ?";
            
            try {
                
                preparedSQL = conn.prepareStatement(sql);
                preparedSQL.setInt(1, partID);
                ResultSet rs = preparedSQL.executeQuery();
                
                // If no reference row names partID, both ids stay 0. The later UPDATE then targets
                // parts_list_id 0, so unless such a row exists it changes nothing and the method
                // returns false without deleting anything.
                int refID = 0;
                int mainID = 0;
                
                if (rs.next()) {
                    
                    refID = rs.getInt(1);
                    mainID = rs.getInt(2);
                    
                }
                
                sql = "SELECT part_list_quantity FROM " 
                + database + ".parts_list WHERE parts_list_id = ?";
                
                // The previous statement and result set are replaced without being closed, and the
                // same happens for each following step of the merge branch.
                preparedSQL = conn.prepareStatement(sql);
                preparedSQL.setInt(1, mainID);
                rs = preparedSQL.executeQuery();
                int oldQuantity = 0;
                
                if (rs.next()) {
                    oldQuantity = rs.getInt(1);
                }
                
                // For example, an original holding 5 merged with a copy moving 3 gives 8. If the
                // original row is not found, oldQuantity stays 0.
                int newQuantity = oldQuantity + quantity;
                
                sql = "UPDATE " + database + ".parts_list SET part_list_quantity = ?" +
                    " WHERE parts_list_id = ?";
                preparedSQL = conn.prepareStatement(sql);
                preparedSQL.setInt(1, newQuantity);
                preparedSQL.setInt(2, mainID);

                int updated = preparedSQL.executeUpdate();
                
                // The two deletes run only after the original's quantity was updated, so a failed
                // update leaves the copy and its link in place. Their own row counts are not
                // checked.
                if (updated == 1) {
                    
                    didMove = true;
                    
                    // Removes the link by its own key, ref_id, read from the first query.
                    sql = "DELETE FROM " + database + ".wish_list_reference " +
                        "WHERE ref_id = ?";
                    preparedSQL = conn.prepareStatement(sql);
                    preparedSQL.setInt(1, refID);
                    preparedSQL.executeUpdate();
                    
                    // Deletes the wish-list copy itself, whose id is partID.
                    sql = "DELETE FROM " + database + ".parts_list " +
                        "WHERE parts_list_id = ?";
                    preparedSQL = conn.prepareStatement(sql);
                    preparedSQL.setInt(1, partID);
                    preparedSQL.executeUpdate();
                    
                }
                
            } catch (SQLException e) {
                e.printStackTrace();
            }
            
        } else {
            
            sql = "UPDATE " + database + ".parts_list SET wish_list = ?" +
                " WHERE parts_list_id = ?";

            try {

                // The stored flag is the opposite of the argument. wishlist true writes 0 (not on
                // the wish list), and false writes 1. For example, movePart(conn, 7, true, false,
                // 0, false) sets row 7's wish_list to 0.
                int wishVal = 1;

                if (wishlist) {
                    wishVal = 0;
                }

                preparedSQL = conn.prepareStatement(sql);
                preparedSQL.setInt(1, wishVal);
                preparedSQL.setInt(2, partID);

                int updated = preparedSQL.executeUpdate();

                if (updated == 1) {
                    
                    didMove = true;
                    
                    // Runs only when the flag update affected one row. It drops every link where
                    // partID is the copy, so the part no longer appears as referenced.
                    if (deref) {

                        sql = "DELETE FROM " + database + ".wish_list_reference " +
                            "WHERE parts_list_ref = ?";
                        preparedSQL = conn.prepareStatement(sql);
                        preparedSQL.setInt(1, partID);
                        preparedSQL.executeUpdate();

                    }
                    
                }
                
                preparedSQL.close();

            } catch (SQLException e) {
                e.printStackTrace();
            }
            
        }
        
        return didMove;
        
    }
    
    /**
     * Deletes one parts_list row and, if that delete affected exactly one row, every
     * wish_list_reference row that names it as the copy. Only the row delete decides the
     * true/false result; the reference delete count is ignored.
     */
    public boolean deletePart(Connection conn, int partID) {
        
        boolean didUpdate = false;
        sql = "DELETE FROM " + database + ".parts_list WHERE parts_list_id = ?";
        
        try {
            
            preparedSQL = conn.prepareStatement(sql);
            preparedSQL.setInt(1, partID);
            
            int updated = preparedSQL.executeUpdate();
            
            if (updated == 1) {
                
                sql = "DELETE FROM " + database + ".wish_list_reference " +
                    "WHERE parts_list_ref = ?";
                
                preparedSQL = conn.prepareStatement(sql);
                preparedSQL.setInt(1, partID);
                preparedSQL.executeUpdate();
                
                didUpdate = true;
                
            }
            
            preparedSQL.close();
            
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return didUpdate;
        
    }
    
    /**
     * Returns the user's email address, or "" when there is no such user or the query fails.
     */
    public String getEmail(Connection conn, int userID) {
        
        String name = "";
        sql = "SELECT user_email_address FROM " + userdatabase + ".users WHERE user_id = ?";

        try {

            preparedSQL = conn.prepareStatement(sql);
            preparedSQL.setInt(1, userID);
            ResultSet rs = preparedSQL.executeQuery();

            if (rs.next()) {

                name = rs.getString("user_email_address");

            }

            rs.close();
            preparedSQL.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return name;
        
    }
    
    /**
     * Returns first and last name joined by one space, or "" when there is no row or the query
     * fails. Java string concatenation turns a null column into the text "null", so a missing last
     * name yields "First null".
     */
    public String getName(Connection conn, int userID) {
        
        String name = "";
        sql = "SELECT user_first_name, user_last_name FROM " + userdatabase + ".users WHERE user_id = ?";

        try {

            preparedSQL = conn.prepareStatement(sql);
            preparedSQL.setInt(1, userID);
            ResultSet rs = preparedSQL.executeQuery();

            if (rs.next()) {

                name = rs.getString("user_first_name") + " " + 
                        rs.getString("user_last_name");

            }

            rs.close();
            preparedSQL.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return name;
        
    }
    
    /**
     * Returns the is_admin column as an int. A missing user or a failed query returns 0, the same
     * as a stored 0.
     */
    public int getAdmin(Connection conn, int userID) {
        
        int isadmin = 0;
        sql = "SELECT is_admin FROM " + userdatabase + ".users WHERE user_id = ?";

        try {

            preparedSQL = conn.prepareStatement(sql);
            preparedSQL.setInt(1, userID);
            ResultSet rs = preparedSQL.executeQuery();

            if (rs.next()) {

                isadmin = rs.getInt("is_admin");

            }

            rs.close();
            preparedSQL.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return isadmin;
        
    }
    
    /**
     * Looks up user_id by exact username through a bound parameter. Returns 0 when no row matches
     * or the query fails.
     */
    public int getID(Connection conn, String user) {
        
        int id = 0;
        sql = "SELECT user_id FROM " + userdatabase + ".users WHERE user_username = ?";

        try {

            preparedSQL = conn.prepareStatement(sql);
            preparedSQL.setString(1, user);
            ResultSet rs = preparedSQL.executeQuery();

            if (rs.next()) {

                id = rs.getInt("user_id");

            }

            rs.close();
            preparedSQL.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return id;
        
    }
    
    /**
     * Sends the trimmed, URL-encoded username and the SHA-1 hex digest of the untrimmed password
     * as GET parameters over HTTPS, then reads the first line of the response. A first field of
     * "1" means success, and the second field is kept in XPartsGUI.pass for conn(). Network
     * failures propagate as IOException. An empty response makes readLine return null, so split
     * throws NullPointerException. A "1" with no ", " part throws ArrayIndexOutOfBoundsException.
     */
    public boolean login(String user, String pass) throws NoSuchAlgorithmException, IOException {
        
        boolean loggedIn = false;
       
       String loginAddress = "https://parts-db.example/utilities/?utility=java/java_helper.php&" +
                "username=" + URLEncoder.encode(user.trim(), "UTF-8") + "&password=" + sha1(pass);
       
       URL loginURL = new URL(loginAddress);
       
       HttpsURLConnection con = (HttpsURLConnection) loginURL.openConnection();
        
        if (con != null) {
            
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String input = br.readLine();
            
            // response is "<status>, <database password>"
            String[] resultInput = input.split(", ");
            
            // Any status other than "1" leaves loggedIn false and XPartsGUI.pass unchanged.
            if (resultInput[0].equals("1")) {
                
                loggedIn = true;
                // conn() reads this static value on its next call, which is why login() must come
                // before any database work.
                XPartsGUI.pass = resultInput[1];
                
            }
            
            br.close();
            
        }
        
        return loggedIn;
        
    }
    
    /**
     * Returns the SHA-1 digest of the UTF-8 bytes of pass as lowercase hex, two digits per byte. A
     * 20-byte digest therefore gives a 40-character string.
     */
    private String sha1(String pass) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        
        MessageDigest mD = MessageDigest.getInstance("SHA1");
        byte[] result = mD.digest(pass.getBytes("UTF-8"));
        StringBuffer sb = new StringBuffer();
        
        for (int i = 0; i < result.length; i++) { 
            // Masking with 0xff makes the byte unsigned, and adding 0x100 forces three hex digits;
            // substring(1) then drops the leading 1. For example, byte 0x0a gives 266, which is
            // "10a" and becomes "0a". Byte -1 gives 255 + 256 = 511, which is "1ff" and becomes
            // "ff".
            sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
        }
        
        return sb.toString();

    }
    
    /**
     * Returns every part_category row in name order, each with the number of userID's parts in
     * that category for the chosen list. The LEFT JOIN keeps categories that have no parts, and
     * IFNULL turns their missing count into 0. The map is keyed by column 2 and holds {column 1,
     * count}. A repeated name keeps its first position, but the later row's data overwrites it.
     */
    public LinkedHashMap<String, int[]> partCategories(Connection conn, int userID, boolean wishlist) {
        
        LinkedHashMap<String, int[]> partTypes = new LinkedHashMap<>();
        sql = new StringBuilder()
            .append("SELECT parts.*, IFNULL(list.count, 0) AS count FROM ")
            .append(database).append(".part_category AS parts ")
            .append("LEFT JOIN ( ")
            .append("SELECT count(*) AS count, part_category_id FROM ")
            .append(database).append(".parts_list ")
            .append("WHERE user_id = ? AND wish_list != ? GROUP BY part_category_id ")
            .append(") AS list ON (list.part_category_id = parts.part_category_id) ORDER BY parts.part_category")
            .toString();
        
        try {
            
            int wL = 1;
            // Rows are kept when wish_list differs from wL. wishlist true sets wL to 0, which
            // counts wish-list rows; false sets it to 1, which counts rows whose flag is not 1.
            if (wishlist) wL = 0;
            
            preparedSQL = conn.prepareStatement(sql);
            preparedSQL.setInt(1, userID);
            preparedSQL.setInt(2, wL);
            ResultSet rs = preparedSQL.executeQuery();
            
            while (rs.next()) {
                
                // parts.* comes first, so column 3 is the count only while part_category has
                // exactly two columns. Adding a column to that table shifts the count.
                int[] data = {rs.getInt(1), rs.getInt(3)};
                partTypes.put(rs.getString(2), data);
                
            }
            
            rs.close();
            preparedSQL.close();
            
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return partTypes;
        
    }
    
    /**
     * Returns users that have a share_permissions row whose share_id is userID and whose share_me
     * is 1, ordered by last name. The WHERE on perms.share_id discards users without such a row,
     * so the LEFT JOIN acts as an inner join. Each value is {user_id, last name, first name} as
     * trimmed strings, keyed 0, 1, 2 and so on in result order.
     */
    public LinkedHashMap<Integer, String[]> getFriends(Connection conn, int userID) {
        
        LinkedHashMap<Integer, String[]> getUsers = new LinkedHashMap<>();
        sql = new StringBuilder()
            .append("SELECT users.user_id, users.user_last_name, users.user_first_name FROM ")
            .append(userdatabase).append(".users AS users ")
            .append("LEFT JOIN ")
            .append(database).append(".share_permissions AS perms ")
            .append("ON users.user_id = perms.user_id ")
            .append("WHERE perms.share_id = ? ")
            .append("AND users.share_me = 1 ")
            .append("ORDER BY users.user_last_name").toString();
        
        try {

            int i = 0;
            preparedSQL = conn.prepareStatement(sql);
            preparedSQL.setInt(1, userID);
            ResultSet users = preparedSQL.executeQuery();
            ResultSetMetaData usersData = users.getMetaData();

            while (users.next()) {
                
                // The column count comes from metadata, so the array length follows the SELECT
                // list, here three.
                int colCount = usersData.getColumnCount();
                String[] data = new String[colCount];
                
                for (int ic = 0; ic < colCount; ic++) {
                    String user = users.getString(ic + 1);
                    // Trimming is skipped for SQL NULL, so null entries stay null in the array.
                    if (user != null) user = user.trim();
                    data[ic] = user;
                }
                
                getUsers.put(i, data);
                i++;

            }

            users.close();
            preparedSQL.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return getUsers;
        
    }
    
    /**
     * Returns userID's parts in one category and list, sorted by part_value. Each row includes
     * every column of the part and of its joined category, type, brand, store, datasheet and
     * reference rows, all as trimmed strings. Array positions follow the SELECT * column order of
     * the joined tables, so changing any of those tables shifts the positions. Keys are row
     * positions starting at 0.
     */
    public LinkedHashMap<Integer, String[]> getParts(Connection conn, int userID, int partTypeID, boolean wishlist) {
        
        String refJoin;
        // In wish-list mode the row is a copy, so the join matches parts_list_ref to find its
        // original. Otherwise it matches parts_list_id to find copies of the row. A part with
        // several matching reference rows appears once per match.
        if (wishlist) refJoin = "parts_list_ref";
        else refJoin = "parts_list_id";
        
        LinkedHashMap<Integer, String[]> getParts = new LinkedHashMap<>();
        sql = new StringBuilder()
            .append("SELECT * FROM ")
            .append(database).append(".parts_list AS part ")
            
            .append("LEFT JOIN ").append(database)
            .append(".part_category AS type ON type.part_category_id = part.part_category_id ")
            
            .append("LEFT JOIN ").append(database)
            .append(".part_category_type AS style ON style.part_category_type_id = part.part_category_type_id ")
            
            .append("LEFT JOIN ").append(database)
            .append(".part_brand AS brand ON brand.part_brand_id = part.part_brand_id ")
            
            .append("LEFT JOIN ").append(database)
            .append(".part_store AS store ON store.part_store_id = part.part_store_id ")
            
            .append("LEFT JOIN ").append(database)
            .append(".part_datasheets AS datasheet ON datasheet.part_datasheet_id = part.datasheet ")
            
            .append("LEFT JOIN ").append(database)
            .append(".wish_list_reference AS reference ON reference.")
            .append(refJoin).append(" = part.parts_list_id ")
            
            .append("WHERE part.user_id = ? AND part.part_category_id = ? AND part.wish_list != ? ORDER BY part.part_value ASC").toString();
        
        try {

            int i = 0;
            
            int wL = 1;
            // Same wish-list filter as partCategories: wishlist true keeps rows whose wish_list is
            // not 0.
            if (wishlist) wL = 0;
            
            preparedSQL = conn.prepareStatement(sql);
            preparedSQL.setInt(1, userID);
            preparedSQL.setInt(2, partTypeID);
            preparedSQL.setInt(3, wL);
            ResultSet parts = preparedSQL.executeQuery();
            ResultSetMetaData partsData = parts.getMetaData();

            while (parts.next()) {
                
                int colCount = partsData.getColumnCount();
                String[] data = new String[colCount];
                
                for (int ic = 0; ic < colCount; ic++) {
                    String part = parts.getString(ic + 1);
                    if (part != null) part = part.trim();
                    data[ic] = part;
                }
                
                getParts.put(i, data);
                i++;

            }

            parts.close();
            preparedSQL.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return getParts;
        
    }
    
    /**
     * Returns every part_category_type row for one category, ordered by type name. All columns are
     * trimmed strings, keyed 0 upward.
     */
    public LinkedHashMap<Integer, String[]> getTypes(Connection conn, int partTypeID) {
        
        int i = 0;
        LinkedHashMap<Integer, String[]> getTypes = new LinkedHashMap<>();
        sql = new StringBuilder()
            .append("SELECT * FROM ")
            .append(database)
            .append(".part_category_type WHERE part_category_id = ? ")
            .append("ORDER BY part_category_type").toString();
        
        try {

            preparedSQL = conn.prepareStatement(sql);
            preparedSQL.setInt(1, partTypeID);
            ResultSet types = preparedSQL.executeQuery();
            ResultSetMetaData typesData = types.getMetaData();

            while (types.next()) {
                
                int colCount = typesData.getColumnCount();
                String[] data = new String[colCount];
                
                for (int ic = 0; ic < colCount; ic++) {
                    String type = types.getString(ic + 1);
                    if (type != null) type = type.trim();
                    data[ic] = type;
                }
                
                getTypes.put(i, data);
                i++;

            }

            types.close();
            preparedSQL.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return getTypes;
        
    }
    
    /**
     * Returns every part_store row ordered by name, as trimmed strings keyed 0 upward. The
     * statement has no parameters.
     */
    public LinkedHashMap<Integer, String[]> getStores(Connection conn) {
        
        int i = 0;
        LinkedHashMap<Integer, String[]> getStores = new LinkedHashMap<>();
        sql = new StringBuilder()
            .append("SELECT * FROM ")
            .append(database).append(".part_store ORDER BY part_store").toString();
        
        try {

            preparedSQL = conn.prepareStatement(sql);
            ResultSet stores = preparedSQL.executeQuery();
            ResultSetMetaData storeData = stores.getMetaData();

            while (stores.next()) {
                
                int colCount = storeData.getColumnCount();
                String[] data = new String[colCount];
                
                for (int ic = 0; ic < colCount; ic++) {
                    String store = stores.getString(ic + 1);
                    if (store != null) store = store.trim();
                    data[ic] = store;
                }
                
                getStores.put(i, data);
                i++;

            }

            stores.close();
            preparedSQL.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return getStores;
        
    }
    
    /**
     * Returns every part_brand row ordered by name, as trimmed strings keyed 0 upward.
     */
    public LinkedHashMap<Integer, String[]> getBrands(Connection conn) {
        
        int i = 0;
        LinkedHashMap<Integer, String[]> getBrands = new LinkedHashMap<>();
        sql = new StringBuilder()
            .append("SELECT * FROM ")
            .append(database).append(".part_brand ORDER BY part_brand").toString();
        
        try {

            preparedSQL = conn.prepareStatement(sql);
            ResultSet brands = preparedSQL.executeQuery();
            ResultSetMetaData brandData = brands.getMetaData();

            while (brands.next()) {
                
                int colCount = brandData.getColumnCount();
                String[] data = new String[colCount];
                
                for (int ic = 0; ic < colCount; ic++) {
                    String brand = brands.getString(ic + 1);
                    if (brand != null) brand = brand.trim();
                    data[ic] = brand;
                }
                
                getBrands.put(i, data);
                i++;

            }

            brands.close();
            preparedSQL.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return getBrands;
        
    }
    
    /**
     * Returns datasheet rows ordered by part_number: only userID's rows when mySheets is set,
     * otherwise all of them. Values are trimmed strings keyed 0 upward.
     */
    public LinkedHashMap<Integer, String[]> getDatasheets(Connection conn, boolean mySheets, int userID) {
        
        int i = 0;
        LinkedHashMap<Integer, String[]> getDatasheets = new LinkedHashMap<>();
        
        if (mySheets) {
            sql = new StringBuilder()
                .append("SELECT * FROM ")
                .append(database).append(".part_datasheets ")
                .append("WHERE user_id = ? ORDER BY part_number").toString();
        } else {
            sql = new StringBuilder()
                .append("SELECT * FROM ")
                .append(database).append(".part_datasheets ORDER BY part_number").toString();
        }
        
        try {

            preparedSQL = conn.prepareStatement(sql);
            
            // Binding happens only for the filtered SQL, which is the only version with a
            // placeholder.
            if (mySheets) {
                preparedSQL.setInt(1, userID);
            }
            
            ResultSet datasheets = preparedSQL.executeQuery();
            ResultSetMetaData datasheetData = datasheets.getMetaData();

            while (datasheets.next()) {
                
                int colCount = datasheetData.getColumnCount();
                String[] data = new String[colCount];
                
                for (int ic = 0; ic < colCount; ic++) {
                    String datasheet = datasheets.getString(ic + 1);
                    if (datasheet != null) datasheet = datasheet.trim();
                    data[ic] = datasheet;
                }
                
                getDatasheets.put(i, data);
                i++;

            }

            datasheets.close();
            preparedSQL.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return getDatasheets;
        
    }
    
    /**
     * Returns userID's stored values for one category, as one-element arrays keyed 0 upward. These
     * are the entries added by addValue.
     */
    public LinkedHashMap<Integer, String[]> getValues(Connection conn, int partTypeID, int userID) {
        
        int i = 0;
        LinkedHashMap<Integer, String[]> getValues = new LinkedHashMap<>();
        sql = new StringBuilder()
            .append("SELECT part_value FROM ")
            .append(database)
            .append(".part_value WHERE part_category_id = ? AND user_id = ? ")
            .append("ORDER BY part_value").toString();
        
        try {

            preparedSQL = conn.prepareStatement(sql);
            preparedSQL.setInt(1, partTypeID);
            preparedSQL.setInt(2, userID);
            ResultSet values = preparedSQL.executeQuery();
            ResultSetMetaData valuesData = values.getMetaData();

            while (values.next()) {
                
                int colCount = valuesData.getColumnCount();
                String[] data = new String[colCount];
                
                for (int ic = 0; ic < colCount; ic++) {
                    String value = values.getString(ic + 1);
                    if (value != null) value = value.trim();
                    data[ic] = value;
                }
                
                getValues.put(i, data);
                i++;

            }

            values.close();
            preparedSQL.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return getValues;
        
    }
    
    /**
     * Same as getValues, but for the part_package entries written by addPackage.
     */
    public LinkedHashMap<Integer, String[]> getPackages(Connection conn, int partTypeID, int userID) {
        
        int i = 0;
        LinkedHashMap<Integer, String[]> getPackages = new LinkedHashMap<>();
        sql = new StringBuilder()
            .append("SELECT part_package FROM ")
            .append(database)
            .append(".part_package WHERE part_category_id = ? AND user_id = ? ")
            .append("ORDER BY part_package").toString();
        
        try {

            preparedSQL = conn.prepareStatement(sql);
            preparedSQL.setInt(1, partTypeID);
            preparedSQL.setInt(2, userID);
            ResultSet values = preparedSQL.executeQuery();
            ResultSetMetaData valuesData = values.getMetaData();

            while (values.next()) {
                
                int colCount = valuesData.getColumnCount();
                String[] data = new String[colCount];
                
                for (int ic = 0; ic < colCount; ic++) {
                    String value = values.getString(ic + 1);
                    if (value != null) value = value.trim();
                    data[ic] = value;
                }
                
                getPackages.put(i, data);
                i++;

            }

            values.close();
            preparedSQL.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return getPackages;
        
    }
    
    /**
     * Same as getValues, but for the part_termination entries written by addTermination.
     */
    public LinkedHashMap<Integer, String[]> getTerminations(Connection conn, int partTypeID, int userID) {
        
        int i = 0;
        LinkedHashMap<Integer, String[]> getTerminations = new LinkedHashMap<>();
        sql = new StringBuilder()
            .append("SELECT part_termination FROM ")
            .append(database)
            .append(".part_termination WHERE part_category_id = ? AND user_id = ? ")
            .append("ORDER BY part_termination").toString();
        
        try {

            preparedSQL = conn.prepareStatement(sql);
            preparedSQL.setInt(1, partTypeID);
            preparedSQL.setInt(2, userID);
            ResultSet values = preparedSQL.executeQuery();
            ResultSetMetaData valuesData = values.getMetaData();

            while (values.next()) {
                
                int colCount = valuesData.getColumnCount();
                String[] data = new String[colCount];
                
                for (int ic = 0; ic < colCount; ic++) {
                    String value = values.getString(ic + 1);
                    if (value != null) value = value.trim();
                    data[ic] = value;
                }
                
                getTerminations.put(i, data);
                i++;

            }

            values.close();
            preparedSQL.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return getTerminations;
        
    }
    
    /**
     * Adds a brand name if none matches it, and returns {success, code}. Success is "true" with an
     * empty code after one inserted row. Otherwise success is "false" and code is "Brand already
     * exists", "Insert failed", or "Unknown Error" when the count query returned no row or a
     * SQLException was printed. A null brand throws NullPointerException from toString().
     */
    public String[] addBrand(Connection conn, Object brand) {
        
        String[] didAdd = new String[2];
        String success = "false";
        String code = "Unknown Error";
        
        sql = new StringBuilder()
            .append("SELECT count(part_brand_id) FROM ")
            .append(database)
            .append(".part_brand WHERE part_brand LIKE ?").toString();
        try {
            
            preparedSQL = conn.prepareStatement(sql);
            // LIKE treats % and _ in the name as wildcards. A name such as "A%" therefore matches
            // "Acme" and is reported as existing.
            preparedSQL.setString(1, brand.toString());
            ResultSet count = preparedSQL.executeQuery();
            
            if (count.next()) {
                
                // Inserts only when the count is 0. The check and the insert are separate
                // statements, so another client could add the same name between them.
                if (count.getInt(1) == 0) {
                    
                    sql = "INSERT INTO " + database + ".part_brand (part_brand) VALUES (?)";
                    preparedSQL = conn.prepareStatement(sql);
                    preparedSQL.setString(1, brand.toString());
                    
                    int didInsert = preparedSQL.executeUpdate();
                    
                    if (didInsert == 1) {
                        
                        success = "true";
                        code = "";
                        
                    } else {
                        
                        code = "Insert failed";
                        
                    }
                    
                } else {
                    
                    code = "Brand already exists";
                    
                }
                
            }
            
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        didAdd[0] = success;
        didAdd[1] = code;
        return didAdd;
        
    }
    
    /**
     * Inserts a datasheet record and returns true when exactly one row is added. title is stored
     * in the part_number column, and getDatasheets sorts by that column.
     */
    public boolean addDataSheet(Connection conn, String title, String filename, String description, int userID) {
        
        boolean didAdd = false;
        
        sql = "INSERT INTO " + database + ".part_datasheets "
                + "(part_number, part_datasheet, part_description, user_id) "
                + "VALUES (?, ?, ?, ?)";
        try {
            
            preparedSQL = conn.prepareStatement(sql);
            preparedSQL.setString(1, title);
            preparedSQL.setString(2, filename);
            preparedSQL.setString(3, description);
            preparedSQL.setInt(4, userID);
            int didUpdate = preparedSQL.executeUpdate();
            if (didUpdate == 1) didAdd = true;
            preparedSQL.close();
            
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return didAdd;
        
    }
    
    /**
     * Mirrors addBrand for part_store. It returns {"true", ""} on success, or "false" with "Store
     * already exists", "Insert failed" or "Unknown Error".
     */
    public String[] addStore(Connection conn, Object store) {
        
        String[] didAdd = new String[2];
        String success = "false";
        String code = "Unknown Error";
        
        sql = new StringBuilder()
            .append("SELECT count(part_store_id) FROM ")
            .append(database)
            .append(".part_store WHERE part_store LIKE ?").toString();
        try {
            
            preparedSQL = conn.prepareStatement(sql);
            preparedSQL.setString(1, store.toString());
            ResultSet count = preparedSQL.executeQuery();
            
            if (count.next()) {
                
                if (count.getInt(1) == 0) {
                    
                    sql = "INSERT INTO " + database + ".part_store (part_store) VALUES (?)";
                    preparedSQL = conn.prepareStatement(sql);
                    preparedSQL.setString(1, store.toString());
                    
                    int didInsert = preparedSQL.executeUpdate();
                    
                    if (didInsert == 1) {
                        
                        success = "true";
                        code = "";
                        
                    } else {
                        
                        code = "Insert failed";
                        
                    }
                    
                } else {
                    
                    code = "Store already exists";
                    
                }
                
            }
            
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        didAdd[0] = success;
        didAdd[1] = code;
        return didAdd;
        
    }
    
    /**
     * Inserts a new parts_list row when partID is -1; otherwise it overwrites all sixteen columns
     * of row partID. Returns true when exactly one row is affected. Any other negative id, or an
     * id with no row, takes the UPDATE path and returns false.
     */
    public boolean addEditPart(Connection conn, int partID, int partCategoryID, int partCategoryTypeID, 
            String partPackage, int partBrand, int partStore, String partNumber, 
            int userID, String notes, String location, int share, int quantity, 
            int wishList, int inStock, String termination, int datasheet, String value) {
        
        boolean didIt = false;
        
        if (partID == -1) {

            sql = "INSERT INTO " + database + ".parts_list " 
                + fieldsInsert + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        } else {
            
            sql = "UPDATE " + database + ".parts_list SET " 
                + fieldArray[0] + " = ?, "
                + fieldArray[1] + " = ?, "
                + fieldArray[2] + " = ?, "
                + fieldArray[3] + " = ?, "
                + fieldArray[4] + " = ?, "
                + fieldArray[5] + " = ?, "
                + fieldArray[6] + " = ?, "
                + fieldArray[7] + " = ?, "
                + fieldArray[8] + " = ?, "
                + fieldArray[9] + " = ?, "
                + fieldArray[10] + " = ?, "
                + fieldArray[11] + " = ?, "
                + fieldArray[12] + " = ?, "
                + fieldArray[13] + " = ?, "
                + fieldArray[14] + " = ?, "
                + fieldArray[15] + " = ? WHERE parts_list_id = ?";

        }

        try {

            preparedSQL = conn.prepareStatement(sql);
            
            // Parameters 1 to 16 follow fieldArray order, which both the INSERT column list and
            // the UPDATE SET list use, so one set of calls serves both statements.
            preparedSQL.setInt(1, partCategoryID);
            preparedSQL.setInt(2, partCategoryTypeID);
            preparedSQL.setString(3, partPackage);
            preparedSQL.setInt(4, partBrand);
            preparedSQL.setInt(5, partStore);
            preparedSQL.setString(6, partNumber);
            preparedSQL.setInt(7, userID);
            preparedSQL.setString(8, notes);
            preparedSQL.setString(9, location);
            preparedSQL.setInt(10, share);
            preparedSQL.setInt(11, quantity);
            preparedSQL.setInt(12, wishList);
            preparedSQL.setInt(13, inStock);
            preparedSQL.setString(14, termination);
            preparedSQL.setInt(15, datasheet);
            preparedSQL.setString(16, value);
            
            // Parameter 17 exists only in the UPDATE's WHERE clause. Binding it for the INSERT
            // would throw.
            if (partID != -1) preparedSQL.setInt(17, partID);

            int didAddEdit = preparedSQL.executeUpdate();

            if (didAddEdit == 1) {
                didIt = true;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return didIt;
        
    }
    
}

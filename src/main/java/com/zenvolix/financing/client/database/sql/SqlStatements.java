/*
 * Holds SQL text as constants built once when the class loads: DROP and CREATE statements for
 * local tables, and SELECT statements that join the user table with the relationship tables and,
 * for managers, with the manager table. The CREATE strings fill table and column names into
 * String.format placeholders, while the queries splice in CommonRelationType values by
 * concatenation and leave ? markers for values bound at run time. Bound arguments must follow the
 * order of each query's ? markers. The chat-friends query joins user to chatlist and takes three:
 * the msflyid value, then LIKE patterns for nickname and phone number.
 */
package com.zenvolix.financing.client.database.sql;

import com.zenvolix.financing.type.CommonRelationType;

/**
 * Only static final fields, so there is no per-instance state and the strings are used through the
 * class.
 */
public class SqlStatements {
    /**
     * IF EXISTS makes each drop do nothing, rather than fail, when the table is absent, so these
     * can run against a fresh or partly built database.
     */
    public static final String dropUserTable = String.format("DROP TABLE IF EXISTS %s", "user");
    public static final String dropManagerTable = String.format("DROP TABLE IF EXISTS %s", "manager");
    public static final String dropBankTable = String.format("DROP TABLE IF EXISTS %s", "bank");
    public static final String dropAuthorityTable = String.format("DROP TABLE IF EXISTS %s", "authority");
    /**
     * Per their CREATE statements below, both relation tables have a composite primary key:
     * user_id with manager_id, or user_id with friend_id. That allows at most one row per pair.
     */
    public static final String dropRelationalUMTable = String.format("DROP TABLE IF EXISTS %s", "relational_u_m");
    public static final String dropRelationalUUTable = String.format("DROP TABLE IF EXISTS %s", "relational_u_u");
    public static final String dropProductInvestLogTable = String.format("DROP TABLE IF EXISTS %s", "product_invest_log");

    /**
     * The appointment, collection, push message, chat and contacts tables each have a drop here
     * and a matching CREATE statement below.
     */
    public static final String dropAppointmentTable = String.format("DROP TABLE IF EXISTS %s", "appointment");
    public static final String dropCollectionTable = String.format("DROP TABLE IF EXISTS %s", "collection");
    public static final String dropPushMessageTable = String.format("DROP TABLE IF EXISTS %s", "push_message");
    public static final String dropChatlistTable = String.format("DROP TABLE IF EXISTS %s", "chatlist");
    public static final String dropChatRecordListTable = String.format("DROP TABLE IF EXISTS %s", "chatrecordlist");

    /**
     * contacts is keyed by phone_number as TEXT, so leading zeros and formatting are kept, and two
     * spellings of one number count as different keys.
     */
    public static final String dropContactsTable = String.format("DROP TABLE IF EXISTS %s", "contacts");


    // table user create sql
    public static final String createUserTable = String.format(
            "CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)",
            "user",
            "user_id",
            "user_name",
            "client_phone_number",
            "gender",
            "address",
            "birthday",
            "two_dimen_code",
            "user_types",
            "nick_name",
            "user_remark",
            "status",
            "avatar_url");

    // table bank create sql
    public static final String createBankTable = String.format(
            "CREATE TABLE %s (%s Integer PRIMARY KEY, %s TEXT)",
            "bank",
            "bank_id",
            "bank_name");

    // table authority create sql
    public static final String createAuthorityTable = String.format(
            "CREATE TABLE %s( %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, PRIMARY KEY (%s, %s))",
            "authority",
            "user_id",
            "manager_id",
            "author_lookup",
            "author_lookup_all",
            "author_modify",
            "author_add",
            "author_binary",
            "user_id",
            "manager_id");

    // table relational_u_m create sql
    public static final String createRelationalUMTable = String.format(
            "CREATE TABLE %s(%s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s TEXT,PRIMARY KEY (%s, %s))",
            "relational_u_m",
            "user_id",
            "manager_id",
            "friend_type",
            "date",
            "r_type",
            "user_id",
            "manager_id");

    // table relational_u_u create sql
    public static final String createRelationalUUTable = String.format(
            "CREATE TABLE %s(%s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, PRIMARY KEY (%s, %s))",
            "relational_u_u",
            "user_id",
            "friend_id",
            "friend_type",
            "date",
            "r_type",
            "user_id",
            "friend_id");

    // table create product_invest_log create sql
    public static final String createProductInvestLogTable = String.format(
            "CREATE TABLE %s(%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)",
            "product_invest_log",
            "log_id",
            "invest_id",
            "modify_type",
            "from_principal",
            "to_principal",
            "from_earning",
            "to_earning",
            "from_remind_status",
            "to_remind_status",
            "from_remind_days",
            "to_remind_days");

    // table appointment create sql
    public static final String createAppointmentTable = String.format(
            "CREATE TABLE %s(%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)",
            "appointment",
            "appointment_id",
            "user_id",
            "product_id",
            "credits",
            "appointment_date",
            "appointment_status");

    // table collection create sql
    public static final String createCollectionTable = String.format(
            "CREATE TABLE %s (%s INTEGER, %s INTEGER, %s LONG, PRIMARY KEY (%s, %s))",
            "collection",
            "user_id",
            "product_id",
            "add_date",
            "user_id",
            "product_id");

    // table push_message create sql
    public static final String createPushMessageTable = String.format(
            "CREATE TABLE %s(%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT)",
            "push_message",
            "msg_id",
            "msg_type",
            "msg_content");

    // table create contacts  sql
    public static final String createContactsTable = String.format(
            "CREATE TABLE %s(%s TEXT PRIMARY KEY, %s TEXT, %s TEXT)",
            "contacts",
            "phone_number",
            "name",
            "remark");




    // table create chatlist  sql
    public static final String createChatlistTable = String.format(
            "CREATE TABLE %s(%s INTEGER PRIMARY KEY, %s INTEGER, %s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, %s TEXT)",
            "chatlist",
            "_id",
            "msflyid",
            "type",
            "friendid",
            "name",
            "time",
            "count",
            "msg");


    // table create chatrecordlist  sql
    public static final String createChatRecordListTable = String.format(
            "CREATE TABLE %s(%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)",
            "chatrecordlist",
            "_id",
            "msflyid",
            "friendid",
            "name",
            "icon",
            "type",
            "content",
            "time",
            "filelength",
            "fname",
            "fpath",
            "status",
            "server_id",
            "direct");

    // query statements
    public static final String queryChatFriends = "select A.*, B.* from " +
	"user" + " as A, " +
	"chatlist" +
	" as B " +
	"where A." + "user_id" + " = B." + "friendid" + " and " +
	"(A." + "user_types" + " = '" + CommonRelationType.UserType.UserTypeClient + "' or " +
	"A." + "user_types" + " = '" + CommonRelationType.UserType.UserTypeManager + "')" +
	" and B." + "msflyid" + " = ? and (A."+ "nick_name" +" like ? or A." + "client_phone_number" + " like ?)";

    /**
     * Searches a user's manager friends. Bind three values in order: the client's user id for
     * C.user_id, then a LIKE pattern for nickname and one for phone number. The patterns must
     * carry their own wildcards; for example, binding 42, "%li%", "%li%" returns managers linked
     * to user 42 by a yes_friend row whose nickname or number contains "li". The join on B.user_id
     * drops any manager-typed user without a manager row.
     */
    public static final String queryManagersOfClient = "select A.user_id as user_id,A.user_name as user_name,A.client_phone_number as client_phone_number," +
	"A.gender as gender,A.address as address,A.birthday as birthday,A.two_dimen_code as two_dimen_code,A.avatar_url as avatar_url," +
	"A.user_types as user_types,A.nick_name as nick_name,A.user_remark as user_remark,A.name as name,A.related_milliontime as related_milliontime," +
	"A.re_remark as re_remark,A.special_subject as special_subject,A.special_subject_id as special_subject_id,A.affiliation as affiliation,A.has_pufa_account as has_pufa_account,A.affiliation_id as affiliation_id,A.inviter as inviter," +
	"B.manager_type as manager_type,B.bank_id as bank_id," +
	"B.bank_detail_id as bank_detail_id," +
	"B.service_level as service_level," +
	"B.profession_life_year as profession_life_year," +
	"B.vocational_qualifications as vocational_qualifications," +
	"B.manager_phone_number as manager_phone_number," +
	"B.manager_code as manager_code," +
	"B.manager_called_name as manager_called_name," +
	"B.manager_title as manager_title," +
	"B.manager_status as manager_status," +
	"B.manager_branch_serialize as manager_branch_serialize" +
	" from user as A, manager as B, " +
	"relational_u_m as C " +
	"where A.user_id = B.user_id and A.user_types = '" + CommonRelationType.UserType.UserTypeManager + "' and A.user_id = C.manager_id and C.user_id = ? and C.friend_type='yes_friend' and (A."+ "nick_name" +" like ? or A." + "client_phone_number" + " like ?)";

    /**
     * Client counterpart of the search above, over relational_u_u and without the manager join. It
     * takes four values: the user id, then patterns for nickname, phone number and user_remark. A
     * match on any one of the three text columns is enough, and only users whose user_types equals
     * the client constant are returned.
     */
    public static final String queryClientsOfUser = "select A.user_id as user_id,A.user_name as user_name,A.client_phone_number as client_phone_number,A.gender as gender,A.address as address,A.birthday as birthday,A.two_dimen_code as two_dimen_code," +
	"A.avatar_url as avatar_url,A.user_types as user_types,A.nick_name as nick_name,A.user_remark as user_remark,A.name as name,A.related_milliontime as related_milliontime," +
	"A.special_subject as special_subject , A.special_subject_id as special_subject_id , A.affiliation as affiliation,A.has_pufa_account as has_pufa_account,A.affiliation_id as affiliation_id,A.inviter as inviter,A.re_remark as re_remark" +
	" from user as A, " +
	"relational_u_u as B " +
	"where A.user_types = '" + CommonRelationType.UserType.UserTypeClient + "' and A.user_id = B.friend_id and B.user_id = ? and B.friend_type='yes_friend' and (A."+ "nick_name" +" like ? or A." + "client_phone_number" + " like ? or A." + "user_remark" + " like ?)";

    /**
     * Takes one value, the user id. It has no user_types check, so a user counts as a manager here
     * only by having a row in the manager table. yes_friend.name() yields the text yes_friend, the
     * same literal written out in the search query. Rows come back with the highest
     * related_milliontime first.
     */
    public static final String queryManagersOfUserOrdered = "select A.user_id as user_id,A.user_name as user_name,A.client_phone_number as client_phone_number,A.gender as gender,A.address as address,A.birthday as birthday,A.two_dimen_code as two_dimen_code," +
	"A.avatar_url as avatar_url,A.user_types as user_types," +
    "A.nick_name as nick_name,A.user_remark as user_remark,A.name as name,A.related_milliontime as related_milliontime,A.re_remark as re_remark,A.special_subject as special_subject,A.special_subject_id as special_subject_id,A.affiliation as affiliation,A.has_pufa_account as has_pufa_account,A.affiliation_id as affiliation_id,A.inviter as inviter," +
	"B.manager_type as manager_type," +
    "B.bank_id as bank_id," +
	"B.bank_detail_id as bank_detail_id," +
	"B.service_level as service_level," +
	"B.profession_life_year as profession_life_year," +
	"B.vocational_qualifications as vocational_qualifications," +
	"B.manager_phone_number as manager_phone_number," +
	"B.manager_code as manager_code," +
	"B.manager_called_name as manager_called_name," +
	"B.manager_title as manager_title," +
	"B.manager_status as manager_status," +
	"B.manager_branch_serialize as manager_branch_serialize" +
	" from user as A,manager as B,relational_u_m as C where A.user_id =  B.user_id and A.user_id =  C.manager_id and C.user_id=? and C.friend_type='" + CommonRelationType.FriendType.yes_friend.name() + "' order by A.related_milliontime desc";

    /**
     * Lists the client friends of the user bound to the single ?, with the highest
     * related_milliontime first. It reads the same columns as the date-ordered query below in a
     * different order, so cursor columns should be read by name, not position.
     */
    public static final String queryClientFriendsByTime = "select A.user_id as user_id,A.user_name as user_name,A.client_phone_number as client_phone_number," +
    "A.gender as gender,A.address as address,A.birthday as birthday,A.name as name,A.two_dimen_code as two_dimen_code," +
	"A.avatar_url as avatar_url,A.user_types as user_types," +
    "A.nick_name as nick_name,A.related_milliontime as related_milliontime,A.user_remark as user_remark,A.re_remark as re_remark,A.special_subject as special_subject,A.special_subject_id as special_subject_id,A.affiliation as affiliation,A.has_pufa_account as has_pufa_account,A.affiliation_id as affiliation_id,A.inviter as inviter" +
    " from user as A,relational_u_u as C where A.user_id =  C.friend_id and A.user_types='" + CommonRelationType.UserType.UserTypeClient.name() + "' and C.user_id=? and C.friend_type='" + CommonRelationType.FriendType.yes_friend.name() + "' order by A.related_milliontime desc";

    /**
     * Sorts by the relationship row's date, which the CREATE statement declares TEXT. Descending
     * order is therefore a text comparison and puts the newest first only if stored dates share
     * one zero-padded format; for example, "9" sorts above "10".
     */
    public static final String queryClientFriendsByDate = "select A.user_id as user_id,A.user_name as user_name,A.client_phone_number as client_phone_number," +
	"A.gender as gender,A.address as address,A.birthday as birthday,A.two_dimen_code as two_dimen_code," +
	"A.avatar_url as avatar_url,A.user_types as user_types," +
    "A.nick_name as nick_name,A.related_milliontime as related_milliontime,A.name as name,A.user_remark as user_remark,A.re_remark as re_remark,A.special_subject as special_subject,A.special_subject_id as special_subject_id,A.affiliation as affiliation,A.has_pufa_account as has_pufa_account,A.affiliation_id as affiliation_id,A.inviter as inviter" +
    " from user as A,relational_u_u as C where A.user_id =  C.friend_id and A.user_types='" + CommonRelationType.UserType.UserTypeClient.name() + "' and C.user_id=? and C.friend_type='" + CommonRelationType.FriendType.yes_friend.name() + "' order by C.date desc";

    /**
     * Returns each relationship row for the bound user id regardless of friend_type, plus the
     * row's friend_type, r_type and date. It excludes rows whose r_type is friend_status_reserved.
     * A != test against NULL is not true in SQL, so rows with a NULL r_type are excluded as well.
     */
    public static final String queryFriendRelations = "select  A.user_id,A.user_name as user_name,A.client_phone_number as client_phone_number,A.gender as gender,A.address as address,A.birthday as birthday,A.two_dimen_code as two_dimen_code," +
	"A.avatar_url as avatar_url,A.user_types as user_types," +
	"A.nick_name as nick_name,A.user_remark as user_remark,A.name as name,A.related_milliontime as related_milliontime,A.re_remark as re_remark,A.special_subject_id as special_subject_id,A.special_subject as special_subject,A.affiliation as affiliation,A.has_pufa_account as has_pufa_account,A.affiliation_id as affiliation_id,A.inviter as inviter," +
	"B.friend_type as friend_type," +
	"B.r_type as r_type," +
	"B.date as date" +
	" from user A,relational_u_u B" +
	" where A.user_id=B.friend_id and A.user_types='" + CommonRelationType.UserType.UserTypeClient.name() + "' and " +
	"B.user_id=? and " +
	"B.r_type !='" + CommonRelationType.RelationType.friend_status_reserved.name() + "' order by B.date desc";

    /**
     * Manager version of the relation query. It takes the same single argument and applies the
     * same r_type exclusion and date order, but reads relational_u_m and takes manager columns
     * from C. With no user_types check, a row appears only when the manager id also has a manager
     * row.
     */
    public static final String queryManagerRelations = "select A.user_id,A.user_name as user_name,A.client_phone_number as client_phone_number,A.gender as gender,A.address as address,A.birthday as birthday,A.two_dimen_code as two_dimen_code," +
	"A.avatar_url as avatar_url,A.user_types as user_types,A.nick_name as nick_name,A.user_remark as user_remark,A.name as name,A.related_milliontime as related_milliontime,A.re_remark as re_remark,A.special_subject as special_subject,A.special_subject_id as special_subject_id,A.affiliation as affiliation,A.has_pufa_account as has_pufa_account,A.affiliation_id as affiliation_id,A.inviter as inviter," +
	"C.manager_type as manager_type," +
	"C.bank_id as bank_id," +
	"C.bank_detail_id as bank_detail_id," +
	"C.service_level as service_level," +
	"C.profession_life_year as profession_life_year," +
	"C.vocational_qualifications as vocational_qualifications," +
	"C.manager_phone_number as manager_phone_number," +
	"C.manager_code as manager_code," +
	"C.manager_called_name as manager_called_name," +
	"C.manager_title as manager_title," +
	"C.manager_status as manager_status," +
	"C.manager_branch_serialize as manager_branch_serialize," +
	"B.friend_type as friend_type," +
	"B.r_type as r_type," +
	"B.date as date" +
	" from user A,relational_u_m B,manager C" +
	" where A.user_id=B.manager_id and B.user_id=? and C.user_id=A.user_id and " +
	"B.r_type !='" + CommonRelationType.RelationType.friend_status_reserved.name() + "' order by B.date desc";

}

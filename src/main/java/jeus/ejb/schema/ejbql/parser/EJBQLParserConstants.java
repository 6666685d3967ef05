package jeus.ejb.schema.ejbql.parser;

/**
 * Interface that enumerates the Token types and also
 * contains other constants for the purposes of jeus.ejb.schema.ejbql.parser.
 *
 */
public interface EJBQLParserConstants {

    // ==========================================================================
    // Token Kinds
    // ==========================================================================

    /**
     * End of File.
     */
    int EOF = 0;

    /**
     * RegularExpression Id.
     */
    int EQUALS = 5;

    /**
     * RegularExpression Id.
     */
    int GREATER_THAN = 6;

    /**
     * RegularExpression Id.
     */
    int GREATER_THAN_OR_EQ = 7;

    /**
     * RegularExpression Id.
     */
    int LESS_THAN = 8;

    /**
     * RegularExpression Id.
     */
    int LESS_THAN_OR_EQ = 9;

    /**
     * RegularExpression Id.
     */
    int NOT_EQUAL = 10;

    /**
     * RegularExpression Id.
     */
    int PLUS = 11;

    /**
     * RegularExpression Id.
     */
    int MINUS = 12;

    /**
     * RegularExpression Id.
     */
    int TIMES = 13;

    /**
     * RegularExpression Id.
     */
    int DIVIDE = 14;

    /**
     * RegularExpression Id.
     */
    int OPEN_PAREN = 15;

    /**
     * RegularExpression Id.
     */
    int CLOSE_PAREN = 16;

    /**
     * RegularExpression Id.
     */
    int COMMA = 17;

    /**
     * RegularExpression Id.
     */
    int LOCAL_NAVIGATION_OP = 18;

    /**
     * RegularExpression Id.
     */
    int CHAR_LITERAL = 19;

    /**
     * RegularExpression Id.
     */
    int STRING_LITERAL = 20;

    /**
     * RegularExpression Id.
     */
    int EXPONENT = 21;

    /**
     * RegularExpression Id.
     */
    int HEX_DIGIT = 22;

    /**
     * RegularExpression Id.
     */
    int INT_TYPE_SUFFIX = 23;

    /**
     * RegularExpression Id.
     */
    int OCTAL_DIGIT = 24;

    /**
     * RegularExpression Id.
     */
    int FLOAT_TYPE_SUFFIX = 25;

    /**
     * RegularExpression Id.
     */
    int INTEGER_LITERAL = 26;

    /**
     * RegularExpression Id.
     */
    int DECIMAL_LITERAL = 27;

    /**
     * RegularExpression Id.
     */
    int OCTAL_LITERAL = 28;

    /**
     * RegularExpression Id.
     */
    int HEX_LITERAL = 29;

    /**
     * RegularExpression Id.
     */
    int FP_LITERAL = 30;

    /**
     * RegularExpression Id.
     */
    int INPUT_PARAM = 31;

    /**
     * RegularExpression Id.
     */
    int LETTER = 32;

    /**
     * RegularExpression Id.
     */
    int DIGIT = 33;

    /**
     * RegularExpression Id.
     */
    int NULL = 34;

    /**
     * RegularExpression Id.
     */
    int TRUE = 35;

    /**
     * RegularExpression Id.
     */
    int FALSE = 36;

    /**
     * RegularExpression Id.
     */
    int NOT = 37;

    /**
     * RegularExpression Id.
     */
    int AND = 38;

    /**
     * RegularExpression Id.
     */
    int OR = 39;

    /**
     * RegularExpression Id.
     */
    int BETWEEN = 40;

    /**
     * RegularExpression Id.
     */
    int LIKE = 41;

    /**
     * RegularExpression Id.
     */
    int IN = 42;

    /**
     * RegularExpression Id.
     */
    int AS = 43;

    /**
     * RegularExpression Id.
     */
    int FROM = 44;

    /**
     * RegularExpression Id.
     */
    int WHERE = 45;

    /**
     * RegularExpression Id.
     */
    int UNKNOWN = 46;

    /**
     * RegularExpression Id.
     */
    int IS = 47;

    /**
     * RegularExpression Id.
     */
    int ESCAPE = 48;

    /**
     * RegularExpression Id.
     */
    int EMPTY = 49;

    /**
     * RegularExpression Id.
     */
    int SELECT = 50;

    /**
     * RegularExpression Id.
     */
    int CONCAT = 51;

    /**
     * RegularExpression Id.
     */
    int SUBSTRING = 52;

    /**
     * RegularExpression Id.
     */
    int LENGTH = 53;

    /**
     * RegularExpression Id.
     */
    int LOCATE = 54;

    /**
     * RegularExpression Id.
     */
    int ABS = 55;

    /**
     * RegularExpression Id.
     */
    int SQRT = 56;

    /**
     * RegularExpression Id.
     */
    int MOD = 57;

    /**
     * RegularExpression Id.
     */
    int BOOLEAN = 58;

    /**
     * RegularExpression Id.
     */
    int BYTE = 59;

    /**
     * RegularExpression Id.
     */
    int INTEGER = 60;

    /**
     * RegularExpression Id.
     */
    int LONG = 61;

    /**
     * RegularExpression Id.
     */
    int SHORT = 62;

    /**
     * RegularExpression Id.
     */
    int FLOAT = 63;

    /**
     * RegularExpression Id.
     */
    int DOUBLE = 64;

    /**
     * RegularExpression Id.
     */
    int OBJECT = 65;

    /**
     * RegularExpression Id.
     */
    int MEMBER = 66;

    /**
     * RegularExpression Id.
     */
    int OF = 67;

    /**
     * RegularExpression Id.
     */
    int DISTINCT = 68;

    /**
     * RegularExpression Id.
     */
    int SUM = 69;

    /**
     * RegularExpression Id.
     */
    int AVG = 70;

    /**
     * RegularExpression Id.
     */
    int MIN = 71;

    /**
     * RegularExpression Id.
     */
    int MAX = 72;

    /**
     * RegularExpression Id.
     */
    int COUNT = 73;

    /**
     * RegularExpression Id.
     */
    int ASC = 74;

    /**
     * RegularExpression Id.
     */
    int DESC = 75;

    /**
     * RegularExpression Id.
     */
    int ORDER = 76;

    /**
     * RegularExpression Id.
     */
    int BY = 77;

    /**
     * RegularExpression Id.
     */
    int EXISTS = 78;

    /**
     * RegularExpression Id.
     */
    int ANY = 79;

    /**
     * RegularExpression Id.
     */
    int ALL = 80;

    /**
     * RegularExpression Id.
     */
    int SOME = 81;

    /**
     * RegularExpression Id.
     */
    int UNIQUE = 82;

    /**
     * RegularExpression Id.
     */
    int ORDERBY = 83;

    /**
     * RegularExpression Id.
     */
    int GROUP = 84;

    /**
     * RegularExpression Id.
     */
    int HAVING = 85;

    /**
     * RegularExpression Id.
     */
    int ORACLEHINT = 86;

    /**
     * RegularExpression Id.
     */
    int SELECTHINT = 87;

    /**
     * RegularExpression Id.
     */
    int IDENTIFIER = 88;

    // =========================================================================
    // Lexical States
    // =========================================================================

    /**
     * Lexical State.
     */
    int DEFAULT = 0;

    // =========================================================================
    // Constant Strings
    // =========================================================================

    /**
     * Literal token values.
     */
    String[] tokenImage = {
            /* 0 */ "<EOF>",
            /* 1 */ "\" \"",
            /* 2 */ "\"\\t\"",
            /* 3 */ "\"\\n\"",
            /* 4 */ "\"\\r\"",
            /* 5 */ "\"=\"",
            /* 6 */ "\">\"",
            /* 7 */ "\">=\"",
            /* 8 */ "\"<\"",
            /* 9 */ "\"<=\"",
            /* 10 */ "\"<>\"",
            /* 11 */ "\"+\"",
            /* 12 */ "\"-\"",
            /* 13 */ "\"*\"",
            /* 14 */ "\"/\"",
            /* 15 */ "\"(\"",
            /* 16 */ "\")\"",
            /* 17 */ "\",\"",
            /* 18 */ "\".\"",
            /* 19 */ "<CHAR_LITERAL>",
            /* 20 */ "<STRING_LITERAL>",
            /* 21 */ "<EXPONENT>",
            /* 22 */ "<HEX_DIGIT>",
            /* 23 */ "<INT_TYPE_SUFFIX>",
            /* 24 */ "<OCTAL_DIGIT>",
            /* 25 */ "<FLOAT_TYPE_SUFFIX>",
            /* 26 */ "<INTEGER_LITERAL>",
            /* 27 */ "<DECIMAL_LITERAL>",
            /* 28 */ "<OCTAL_LITERAL>",
            /* 29 */ "<HEX_LITERAL>",
            /* 30 */ "<FP_LITERAL>",
            /* 31 */ "<INPUT_PARAM>",
            /* 32 */ "<LETTER>",
            /* 33 */ "<DIGIT>",
            /* 34 */ "\"NULL\"",
            /* 35 */ "\"TRUE\"",
            /* 36 */ "\"FALSE\"",
            /* 37 */ "\"NOT\"",
            /* 38 */ "\"AND\"",
            /* 39 */ "\"OR\"",
            /* 40 */ "\"BETWEEN\"",
            /* 41 */ "\"LIKE\"",
            /* 42 */ "\"IN\"",
            /* 43 */ "\"AS\"",
            /* 44 */ "\"FROM\"",
            /* 45 */ "\"WHERE\"",
            /* 46 */ "\"UNKNOWN\"",
            /* 47 */ "\"IS\"",
            /* 48 */ "\"ESCAPE\"",
            /* 49 */ "\"EMPTY\"",
            /* 50 */ "\"SELECT\"",
            /* 51 */ "\"CONCAT\"",
            /* 52 */ "\"SUBSTRING\"",
            /* 53 */ "\"LENGTH\"",
            /* 54 */ "\"LOCATE\"",
            /* 55 */ "\"ABS\"",
            /* 56 */ "\"SQRT\"",
            /* 57 */ "\"MOD\"",
            /* 58 */ "\"Boolean\"",
            /* 59 */ "\"Byte\"",
            /* 60 */ "\"Integer\"",
            /* 61 */ "\"Long\"",
            /* 62 */ "\"Short\"",
            /* 63 */ "\"Float\"",
            /* 64 */ "\"Double\"",
            /* 65 */ "\"OBJECT\"",
            /* 66 */ "\"MEMBER\"",
            /* 67 */ "\"OF\"",
            /* 68 */ "\"DISTINCT\"",
            /* 69 */ "\"SUM\"",
            /* 70 */ "\"AVG\"",
            /* 71 */ "\"MIN\"",
            /* 72 */ "\"MAX\"",
            /* 73 */ "\"COUNT\"",
            /* 74 */ "\"ASC\"",
            /* 75 */ "\"DESC\"",
            /* 76 */ "\"ORDER\"",
            /* 77 */ "\"BY\"",
            /* 78 */ "\"EXISTS\"",
            /* 79 */ "\"ANY\"",
            /* 80 */ "\"ALL\"",
            /* 81 */ "\"SOME\"",
            /* 82 */ "\"UNIQUE\"",
            /* 83 */ "\"ORDERBY\"",
            /* 84 */ "\"GROUP\"",
            /* 85 */ "\"HAVING\"",
            /* 86 */ "\"ORACLEHINT\"",
            /* 87 */ "\"SELECT_HINT\"",
            /* 88 */ "<IDENTIFIER>",
    };
}

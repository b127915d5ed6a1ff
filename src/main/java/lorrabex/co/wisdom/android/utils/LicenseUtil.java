/*
 * Checks license code text with three whole-string regular expressions: a complete code, a partly
 * typed code, and characters outside the allowed set.
 */
package lorrabex.co.wisdom.android.utils;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class LicenseUtil {
    /**
     * Four groups of four uppercase letters or digits joined by hyphens, e.g. AB12-CD34-EF56-GH78;
     * Pattern.matches needs the whole string to match.
     */
    public static final String lisenceCodeValidateRegex =
            "^([A-Z0-9]{4}\\-){3}[A-Z0-9]{4}";
    /**
     * One to three groups, so a partial entry such as AB12-CD34 matches but AB12-CD3 does not.
     */
    public static final String licensePartValidateRegex = 
            "^([A-Z0-9]{4}\\-){0,2}[A-Z0-9]{4}";
    public static final String licenseContainIllegalCharacter =
            "^[A-Z0-9\\-]*";
    public static final String licenseStoringKey = "license_clientidentifier_list";
    public static ArrayList<String> getLisenceStoreList() {
        return null;
    }
    public static boolean storeLicense(String newLicense) {
        return true;
    }
    
    public static boolean removeLicenseFromStoreList(String deletedLicense) {
        return true;
    }
    
    public static boolean licenseIsValidatePass(String newevaluatedString) {
        return Pattern.matches(lisenceCodeValidateRegex, newevaluatedString);
    }
    
    public static boolean licenseIsFinishComponent(String newevaluatedString) {
        return Pattern.matches(licensePartValidateRegex, newevaluatedString);
    }
    
    /**
     * Returns true when any character is outside A-Z, 0-9 and '-', e.g. "ab12"; an empty string
     * gives false.
     */
    public static boolean licenseContainIllealCharacter(String newevaluatedString) {
        boolean matched = Pattern.matches(licenseContainIllegalCharacter, 
                newevaluatedString);
        return !matched;
    }
}

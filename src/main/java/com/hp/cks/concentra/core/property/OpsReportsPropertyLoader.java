package com.hp.cks.concentra.core.property;

import com.hp.cks.concentra.core.exception.ReportException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * This class loads properties from ops_reports.properties,
 * located under /mnt/xdms/deploy
 */
public class OpsReportsPropertyLoader {
    /**
     * Filled once during class initialization. There is no reload, so edits to the file are not
     * seen while the class stays loaded.
     */
    private static Properties OPS_REPORT_PROPS = new Properties();
    private static final String OPS_REPORT_PROPS_FILE = "/mnt/xdms/deploy/ops_reports.properties";
    private static int REPORT_EXEC_TIME = 0;

    static {
        // If the file cannot be read, the table stays empty and the getters return null. A missing
        // or non-numeric REPORT_EXEC_TIME leaves 0.
        try {
            FileInputStream ins = new FileInputStream(OPS_REPORT_PROPS_FILE);
            OPS_REPORT_PROPS.load(ins);
            REPORT_EXEC_TIME = Integer.parseInt(OPS_REPORT_PROPS.getProperty("REPORT_EXEC_TIME"));
        } catch (IOException e) {
            System.err.println(e.getMessage());
        } catch (NumberFormatException e) {
            System.err.println(e.getMessage());
        }
    }

    /**
     * Reads value of a particular frequency type from the properties file and returns
     * its comma separated entries.
     *
     * @throws ReportException if the frequency type is empty or has no value
     */
    public static String[] getFrequenciesForReportType(String freqType) throws ReportException {
        if (freqType != null && !freqType.trim().equals("")) {
            String freqValue = OPS_REPORT_PROPS.getProperty(freqType.trim());
            if (freqValue == null)
                throw new ReportException("Frequency value not found for frequency type "+freqType);
            //if there is a comma at end, then removing that.
            int lenghth = freqValue.length();
            // Example: " d1 , d2 ," gives ["d1", "d2"]. An empty value gives a single empty
            // string, not an empty array.
            if (lenghth > 0 && freqValue.charAt(lenghth - 1) == ',') {
                freqValue = freqValue.substring(0, lenghth - 1);
            }
            String[] frequencies = freqValue.split(",");
            //trim all elements of array.
            for (int i = 0; i < frequencies.length; i++) {
                frequencies[i] = frequencies[i].trim();
            }
            return frequencies;
        }
        throw new ReportException("Empty or null Frequency. Frequency format should be \"WeekOfMonthIndex-DayOfWeekIndex-MonthOfYearIndex\" and index start with 1");
    }

    /**
     * Returns value of CDSPLUS server URL with a trailing "/".
     */
    public static String getCDSPlusURL() throws ReportException {
        // If the key is missing, the result is the text "null/".
        return PropertiesLoader.getProperty("CDSPLUS_SERVER_URL") + "/";
    }

    /**
     * Returns subject of the ops report reupload mail.
     */
    public static String getSubject() throws ReportException {
        return OPS_REPORT_PROPS.getProperty("Ops_Reupload_Subject");
    }

    /**
     * Returns value of Ops reports url.
     */
    public static String getOpsReportURL() throws ReportException {
        // The result is CDSPLUS_SERVER_URL + "/" + OPS_REPORT_PATH, with nothing added between
        // them.
        return getCDSPlusURL() + OPS_REPORT_PROPS.getProperty("OPS_REPORT_PATH"
                );
    }

    /**
     * Returns value of a particular property.
     */
    public static String getJobWorkGroups(String jobName) throws ReportException {
        // The job name is used directly as the property key.
        return OPS_REPORT_PROPS.getProperty(jobName);       
    }
	
    /**
     * Returns value of max report execution time.
     */
    public static int getReportExecutionTime() {
        return REPORT_EXEC_TIME;
    }

    public static String getTempReportPath(){
         return OPS_REPORT_PROPS.getProperty("OPS_REPORT_TMP_PATH"
                 );
    }
     public static String getOpsReportPath(String reportName){
    	 // Example: "weekly.csv" gives OPS_REPORT_PATH/weekly/weekly.csv. A name without a dot
    	 // makes lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
    	 String name=reportName.substring(0, reportName.lastIndexOf("."));
         return OPS_REPORT_PROPS.getProperty("OPS_REPORT_PATH")+"/"+name+"/"+reportName;
    }
}

/*
 * Describes one web-service call: its namespace, WSDL endpoint URL, operation name, and parallel
 * arrays of parameter values and names. createRequest builds a request from a five-digit numeric
 * code. It uses the second and third digits to pick the service endpoint and the whole code to
 * pick the operation. Callers then read the request through the getters. The only two setters, for
 * the URL and the operation, are the ones createRequest uses to fill those fields.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.ui.UrlConfig;

public class ServiceRequest {
    /**
     * XML namespace for the call, taken from UrlConfig.
     */
    private String namespace;
    /**
     * Full WSDL address; stays null when the code's service category is not recognized.
     */
    private String serviceUrl;
    private String token;
    /**
     * Remote method name; null when the code matches no case in createRequest's switch.
     */
    private String operation;
    /**
     * Parameter values, index-aligned with paramNames; both arrays are stored as given, not
     * copied.
     */
    private String[] params;
    private String[] paramNames;
    private boolean secure;
    private String version;
    /**
     * The numeric code the request was built from, held as an Integer although the constructor
     * takes an int.
     */
    private Integer code;

    /**
     * The public no-argument constructor leaves every field null or false; it exists so that
     * createRequest can be called on an instance.
     */
    public ServiceRequest() {
    }

    /**
     * Private constructor used only by createRequest; serviceUrl and operation are filled in
     * afterwards through the setters.
     */
    private ServiceRequest(String namespace, String serviceUrl, String token, String operation, String[] params, String[] paramNames, boolean secure, String version, int code) {
        this.namespace = namespace;
        this.serviceUrl = serviceUrl;
        this.token = token;
        this.operation = operation;
        this.params = params;
        this.paramNames = paramNames;
        this.secure = secure;
        this.version = version;
        this.code = code;
    }

    public String getNamespace() {
        return this.namespace;
    }

    public String getServiceUrl() {
        return this.serviceUrl;
    }

    public String getToken() {
        return this.token;
    }

    public String getOperation() {
        return this.operation;
    }

    public String[] getParams() {
        return this.params;
    }

    public String[] getParamNames() {
        return this.paramNames;
    }

    public boolean isSecure() {
        return this.secure;
    }

    public String getVersion() {
        return this.version;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    /**
     * Ignores this instance's fields and returns a new ServiceRequest. Codes are read as decimal
     * strings: for example 10604 gives category "06", the medical record service, and the
     * operation getMedicalRecordByUserMedicalId. A code with fewer than three characters makes
     * substring throw a StringIndexOutOfBoundsException.
     */
    public ServiceRequest createRequest(int code, String[] params, String[] paramNames) {
        String namespace = UrlConfig.NAMESPACE;
        String serviceUrl;
        String serviceUrlPrefix = UrlConfig.SERVICE_URL_PREFIX;
        // Every request built here has version "10", secure set to false and a null token.
        ServiceRequest sr = new ServiceRequest(namespace, null, null, null, params, paramNames, false, "10", code);
        String sValue = "" + code;
        // 第2、3位表示服务类别
        String sServiceCode = sValue.substring(1, 3);
        if (sServiceCode.equals("01")) {
            serviceUrl = serviceUrlPrefix + "UserWebService?wsdl";
        } else if (sServiceCode.equals("02")) {
            serviceUrl = serviceUrlPrefix + "OrgWebService?wsdl";
        } else if (sServiceCode.equals("03")) {
            serviceUrl = serviceUrlPrefix + "ConsultationWebService?wsdl";
        } else if (sServiceCode.equals("04")) {
            serviceUrl = serviceUrlPrefix + "WechatDoctorWebService?wsdl";
        } else if (sServiceCode.equals("05")) {
            serviceUrl = serviceUrlPrefix + "UserCloudImageWebService?wsdl";
        } else if (sServiceCode.equals("06")) {
            serviceUrl = serviceUrlPrefix + "MedicalRecordWebService?wsdl";
        } else if (sServiceCode.equals("07")) {
            serviceUrl = serviceUrlPrefix + "MdtWebService?wsdl";
        } else if (sServiceCode.equals("08")) {
            serviceUrl = serviceUrlPrefix + "TransConsultationWebService?wsdl";
        } else {
            // An unknown category returns early with both serviceUrl and operation left null; for
            // example code 11001 yields "10".
            if (!sServiceCode.equals("09")) {
                return sr;
            }

            serviceUrl = serviceUrlPrefix + "ITNewTimeWebService?wsdl";
        }

        // The URL is set before the switch. A known category with an unlisted code, such as 10117,
        // therefore still gets its URL but a null operation.
        sr.setServiceUrl(serviceUrl);
        // Matches the full code, not the category, so each case must agree with the category
        // chosen above. Cases exist for categories 01 through 09.
        switch(code) {
            // Codes 101xx map to user-service operations such as register, login and the
            // data-account calls.
            case 10101:
                sr.setOperation("register");
                break;
            case 10102:
                sr.setOperation("modifyPassword");
                break;
            case 10103:
                sr.setOperation("modifyUserBaseInfo");
                break;
            case 10104:
                sr.setOperation("login");
                break;
            case 10105:
                sr.setOperation("certification");
                break;
            case 10106:
                sr.setOperation("selectBalance");
                break;
            case 10107:
                sr.setOperation("applyWithdraw");
                break;
            case 10108:
                sr.setOperation("saveAndUpdateDataAccount2");
                break;
            case 10109:
                sr.setOperation("deleteDataAccount");
                break;
            case 10110:
                sr.setOperation("selectAllDataAccount");
                break;
            case 10111:
                sr.setOperation("getPhoneCode");
                break;
            case 10112:
                sr.setOperation("registerByPhoneNumber");
                break;
            case 10113:
                sr.setOperation("registerByWechat");
                break;
            case 10114:
                sr.setOperation("getContactsByOrgCode1");
                break;
            case 10115:
                sr.setOperation("bindPhoneNumber");
                break;
            case 10116:
                sr.setOperation("bindEMail");
                break;
            case 10118:
                sr.setOperation("userIsExist");
                break;
            case 10119:
                sr.setOperation("searchUser");
                break;
            case 10120:
                sr.setOperation("loginByPhone");
                break;
            case 10121:
                sr.setOperation("loginByWechat");
                break;
            case 10123:
                sr.setOperation("setPayPassword");
                break;
            case 10124:
                sr.setOperation("verifyPayPassword");
                break;
            case 10125:
                sr.setOperation("getOrgContactDetail");
                break;
            case 10126:
                sr.setOperation("getCarNumsListByUserId");
                break;
            case 10127:
                sr.setOperation("createCard");
                break;
            case 10128:
                sr.setOperation("getWithrawLisByUserId");
                break;
            case 10129:
                sr.setOperation("removeCard");
                break;
            case 10131:
                sr.setOperation("modifyPasswordByPhone");
                break;
            case 10132:
                sr.setOperation("selectDataAccount");
                break;
            // 102xx: organization service lookups.
            case 10201:
                sr.setOperation("getAllOrgs");
                break;
            case 10202:
                sr.setOperation("searchByLikeOrgName");
                break;
            // 103xx: consultation service; only the listed codes get an operation.
            case 10303:
                sr.setOperation("getConsultationListByUserId2");
                break;
            case 10304:
                sr.setOperation("getConsultationListByPatient");
                break;
            case 10308:
                sr.setOperation("getConsultationBySessionId");
                break;
            case 10320:
                sr.setOperation("createCardSultation");
                break;
            case 10321:
                sr.setOperation("getCardSultation");
                break;
            // 104xx: WechatDoctor service registration, cancellation and lookup.
            case 10401:
                sr.setOperation("registerWeChatDoctor");
                break;
            case 10402:
                sr.setOperation("cancelWeChatDoctor");
                break;
            case 10403:
                sr.setOperation("selectWeChatDoctor");
                break;
            // 105xx: cloud image service.
            case 10501:
                sr.setOperation("addUserCloudImage");
                break;
            case 10502:
                sr.setOperation("deleteUserCloudImage");
                break;
            case 10503:
                sr.setOperation("selectByUserId");
                break;
            // 106xx: medical record service, including attachments and redirects.
            case 10601:
                sr.setOperation("createMedicalRecord");
                break;
            case 10602:
                sr.setOperation("modifyMedicalRecord");
                break;
            case 10603:
                sr.setOperation("getMedicalRecordsListByUserId");
                break;
            case 10604:
                sr.setOperation("getMedicalRecordByUserMedicalId");
                break;
            case 10605:
                sr.setOperation("deleteMedicalRecord");
                break;
            case 10606:
                sr.setOperation("uploadMedicalAttachment");
                break;
            case 10607:
                sr.setOperation("deleteMedicalAttachment");
                break;
            case 10608:
                sr.setOperation("RedirectMedical");
                break;
            case 10609:
                sr.setOperation("Receivables");
                break;
            case 10610:
                sr.setOperation("AnswerRedirectMedical");
                break;
            case 10611:
                sr.setOperation("getMedicalRedirectInfo");
                break;
            // 107xx: MDT service expert queries.
            case 10701:
                sr.setOperation("getExpertList");
                break;
            case 10702:
                sr.setOperation("getExpertDetail");
                break;
            // 108xx: trans-consultation service.
            case 10801:
                sr.setOperation("createTransConsultation");
                break;
            case 10802:
                sr.setOperation("updateTransConsultation");
                break;
            case 10803:
                sr.setOperation("getTransConsultationListByUserId");
                break;
            case 10804:
                sr.setOperation("getTransConsultationListByPatient");
                break;
            case 10805:
                sr.setOperation("endTransConsultation");
                break;
            case 10808:
                sr.setOperation("deleteTransConsultation");
                break;
            case 10810:
                sr.setOperation("uploadTransConsultationAttachments");
                break;
            case 10811:
                sr.setOperation("searchCode");
                break;
            // 109xx: the single getAllPaper operation on the ITNewTime service.
            case 10901:
                sr.setOperation("getAllPaper");
                break;
            // Unlisted codes leave operation null.
            default:
                break;
        }

        return sr;
    }
}

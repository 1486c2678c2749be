/*
 * Holds a fixed JSON document in one static string so code can work with a referral-screen
 * response without a live server. The object has three top-level keys: "invite_user" and
 * "registerd_user" are arrays of contact records, and "user_refer_url" is a single string. The two
 * arrays use different shapes for the nested "user" object. There are no methods and no parsing
 * here. Callers read the field directly and hand the text to whatever JSON parser they use.
 */
package com.dorvovik.dorvovik.refer_and_earn;

/**
 * Only a container for the static field. It has no instance state, so creating an instance gains
 * nothing over reading SampleResponse.sample_response. The key "registerd_user" must be matched
 * exactly as written, because a parser bound to a differently spelled name would silently get no
 * array.
 */
public class SampleResponse {

    public static String sample_response = "{\n" +
            "    \"invite_user\": [\n" +
            "        {\n" +
            "            \"id\": 5,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.225426\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.225449\",\n" +
            "            \"contact_name\": \"Contact A\",\n" +
            "            \"contact_number\": \"9000000005\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 6,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.235467\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.235490\",\n" +
            "            \"contact_name\": \"Contact B\",\n" +
            "            \"contact_number\": \"9000000006\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 7,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.240608\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.240630\",\n" +
            "            \"contact_name\": \"Contact C\",\n" +
            "            \"contact_number\": \"9000000007\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 8,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.245864\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.245891\",\n" +
            "            \"contact_name\": \"Washing Machine Repair\",\n" +
            "            \"contact_number\": \"9000000008\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 9,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.250876\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.250895\",\n" +
            "            \"contact_name\": \"DEN Internet\",\n" +
            "            \"contact_number\": \"9000000009\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 10,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.256009\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.256028\",\n" +
            "            \"contact_name\": \"Contact D\",\n" +
            "            \"contact_number\": \"9000000010\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 11,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.261254\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.261273\",\n" +
            "            \"contact_name\": \"Contact E\",\n" +
            "            \"contact_number\": \"9000000011\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 12,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.266364\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.266384\",\n" +
            "            \"contact_name\": \"Contact F \ud83d\udc3f\ufe0f\",\n" +
            "            \"contact_number\": \"9000000012\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 13,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.271683\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.271702\",\n" +
            "            \"contact_name\": \"DEN Complaint\",\n" +
            "            \"contact_number\": \"9000000013\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 14,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.277106\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.277125\",\n" +
            "            \"contact_name\": \"Contact G\",\n" +
            "            \"contact_number\": \"+91 90000 00014\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 15,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.282140\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.282158\",\n" +
            "            \"contact_name\": \"Contact H\",\n" +
            "            \"contact_number\": \"+91 90000 00015\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 16,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.287156\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.287175\",\n" +
            "            \"contact_name\": \"Contact I\",\n" +
            "            \"contact_number\": \"9000000016\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 18,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.297384\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.297401\",\n" +
            "            \"contact_name\": \"Contact J\",\n" +
            "            \"contact_number\": \"9000000018\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 19,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.302084\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.302119\",\n" +
            "            \"contact_name\": \"Distress Number\",\n" +
            "            \"contact_number\": \"112\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 20,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.307073\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.307090\",\n" +
            "            \"contact_name\": \"Contact K\",\n" +
            "            \"contact_number\": \"+91 90000 00020\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 21,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.317445\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.317464\",\n" +
            "            \"contact_name\": \"Contact L\",\n" +
            "            \"contact_number\": \"9000000021\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 22,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.322549\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.322568\",\n" +
            "            \"contact_name\": \"Contact M\",\n" +
            "            \"contact_number\": \"9000000022\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 23,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.327579\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.327598\",\n" +
            "            \"contact_name\": \"Flipkart Flipkart\",\n" +
            "            \"contact_number\": \"9000000023\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 24,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.332808\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.332826\",\n" +
            "            \"contact_name\": \"Contact N\",\n" +
            "            \"contact_number\": \"9000000024\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 25,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.337666\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.337684\",\n" +
            "            \"contact_name\": \"DEN Office\",\n" +
            "            \"contact_number\": \"9000000025\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 26,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.342514\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.342531\",\n" +
            "            \"contact_name\": \"Adhar\",\n" +
            "            \"contact_number\": \"9000000026\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 27,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.347399\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.347417\",\n" +
            "            \"contact_name\": \"Contact O\",\n" +
            "            \"contact_number\": \"+91 90000 00027\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 28,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.352020\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.352038\",\n" +
            "            \"contact_name\": \"Inner Engineering Pitampura\",\n" +
            "            \"contact_number\": \"9000000028\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 29,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.357129\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.357146\",\n" +
            "            \"contact_name\": \"Contact P\",\n" +
            "            \"contact_number\": \"9000000029\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 30,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.361857\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.361874\",\n" +
            "            \"contact_name\": \"Contact Q\",\n" +
            "            \"contact_number\": \"+91 9000 000 030\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 31,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.366725\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.366744\",\n" +
            "            \"contact_name\": \"Contact R\",\n" +
            "            \"contact_number\": \"+91 90000 00031\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 32,\n" +
            "            \"user\": {\n" +
            "                \"username\": \"\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": false\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.372121\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.372140\",\n" +
            "            \"contact_name\": \"Contact S\",\n" +
            "            \"contact_number\": \"9000000032\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": false,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        }\n" +
            "    ],\n" +
            "    \"user_refer_url\": \"https://play.google.com/store/apps/details?id=com.dorvovik.dorvovik&referrer=utm_source%3DREFCODE0001%26utm_medium%3DREFCODE0001%26utm_content%3Dsample_user%26utm_campaign%3Dcpc%26anid%3Dadmob\",\n" +
            "    \"registerd_user\": [\n" +
            "        {\n" +
            "            \"id\": 17,\n" +
            "            \"user\": {\n" +
            "                \"id\": 20,\n" +
            "                \"userprofile\": {\n" +
            "                    \"id\": 20,\n" +
            "                    \"follow_count\": 22,\n" +
            "                    \"follower_count\": 8,\n" +
            "                    \"bolo_score\": 565,\n" +
            "                    \"slug\": \"9000000017\",\n" +
            "                    \"view_count\": \"67.69K\",\n" +
            "                    \"own_vb_view_count\": \"0\",\n" +
            "                    \"is_expert\": false,\n" +
            "                    \"topic_count\": 0,\n" +
            "                    \"comment_count\": 0,\n" +
            "                    \"is_popular\": false,\n" +
            "                    \"is_superstar\": false,\n" +
            "                    \"is_business\": false,\n" +
            "                    \"cover_pic\": \"\",\n" +
            "                    \"profile_pic\": \"https://media.example/thumbnail/img-15694066638.jpg\",\n" +
            "                    \"name\": \"User One\",\n" +
            "                    \"bio\": \"Full Stack Developer @ Dorvovik\",\n" +
            "                    \"d_o_b\": \"6/20/1992\",\n" +
            "                    \"gender\": \"1\",\n" +
            "                    \"about\": \"Optimistic Person \ud83d\ude01\ud83d\ude0a\ud83d\ude0a\",\n" +
            "                    \"language\": \"1\",\n" +
            "                    \"refrence\": \"0\",\n" +
            "                    \"social_identifier\": \"\",\n" +
            "                    \"mobile_no\": \"9000000017\",\n" +
            "                    \"question_count\": 0,\n" +
            "                    \"answer_count\": 4,\n" +
            "                    \"share_count\": 2,\n" +
            "                    \"like_count\": 9,\n" +
            "                    \"vb_count\": 4,\n" +
            "                    \"encashable_bolo_score\": 0,\n" +
            "                    \"is_test_user\": false,\n" +
            "                    \"linkedin_url\": null,\n" +
            "                    \"twitter_id\": null,\n" +
            "                    \"instagarm_id\": null,\n" +
            "                    \"is_dark_mode_enabled\": false,\n" +
            "                    \"total_vb_playtime\": 0,\n" +
            "                    \"total_time_spent\": 0,\n" +
            "                    \"state_name\": null,\n" +
            "                    \"city_name\": null,\n" +
            "                    \"android_did\": null,\n" +
            "                    \"is_guest_user\": false,\n" +
            "                    \"user\": 20,\n" +
            "                    \"sub_category\": [\n" +
            "                        71,\n" +
            "                        68,\n" +
            "                        70,\n" +
            "                        73,\n" +
            "                        63,\n" +
            "                        69,\n" +
            "                        75,\n" +
            "                        67,\n" +
            "                        65,\n" +
            "                        72,\n" +
            "                        74,\n" +
            "                        60,\n" +
            "                        66,\n" +
            "                        64,\n" +
            "                        62,\n" +
            "                        61\n" +
            "                    ]\n" +
            "                },\n" +
            "                \"username\": \"9000000017\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": true\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.292257\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.292276\",\n" +
            "            \"contact_name\": \"Contact T\",\n" +
            "            \"contact_number\": \"9000000017\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": true,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 59,\n" +
            "            \"user\": {\n" +
            "                \"id\": 1501,\n" +
            "                \"userprofile\": {\n" +
            "                    \"id\": 1369,\n" +
            "                    \"follow_count\": 0,\n" +
            "                    \"follower_count\": 2,\n" +
            "                    \"bolo_score\": 100,\n" +
            "                    \"slug\": \"user_two\",\n" +
            "                    \"view_count\": \"0\",\n" +
            "                    \"own_vb_view_count\": \"0\",\n" +
            "                    \"is_expert\": true,\n" +
            "                    \"topic_count\": 0,\n" +
            "                    \"comment_count\": 0,\n" +
            "                    \"is_popular\": false,\n" +
            "                    \"is_superstar\": false,\n" +
            "                    \"is_business\": false,\n" +
            "                    \"cover_pic\": \"\",\n" +
            "                    \"profile_pic\": \"https://media.example/experts/15.jpeg\",\n" +
            "                    \"name\": \"User Two\",\n" +
            "                    \"bio\": \"Product Manager, Career Anna\",\n" +
            "                    \"d_o_b\": \"\",\n" +
            "                    \"gender\": \"\",\n" +
            "                    \"about\": \"\",\n" +
            "                    \"language\": \"1\",\n" +
            "                    \"refrence\": \"0\",\n" +
            "                    \"social_identifier\": \"\",\n" +
            "                    \"mobile_no\": \"9000000059\",\n" +
            "                    \"question_count\": 0,\n" +
            "                    \"answer_count\": 0,\n" +
            "                    \"share_count\": 0,\n" +
            "                    \"like_count\": 0,\n" +
            "                    \"vb_count\": 0,\n" +
            "                    \"encashable_bolo_score\": 0,\n" +
            "                    \"is_test_user\": false,\n" +
            "                    \"linkedin_url\": \"\",\n" +
            "                    \"twitter_id\": null,\n" +
            "                    \"instagarm_id\": null,\n" +
            "                    \"is_dark_mode_enabled\": false,\n" +
            "                    \"total_vb_playtime\": 0,\n" +
            "                    \"total_time_spent\": 0,\n" +
            "                    \"state_name\": null,\n" +
            "                    \"city_name\": null,\n" +
            "                    \"android_did\": null,\n" +
            "                    \"is_guest_user\": false,\n" +
            "                    \"user\": 1501,\n" +
            "                    \"sub_category\": []\n" +
            "                },\n" +
            "                \"username\": \"user_two\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": true\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.519269\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.519283\",\n" +
            "            \"contact_name\": \"Contact U\",\n" +
            "            \"contact_number\": \"9000000059\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": true,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 144,\n" +
            "            \"user\": {\n" +
            "                \"id\": 3459,\n" +
            "                \"userprofile\": {\n" +
            "                    \"id\": 2896,\n" +
            "                    \"follow_count\": 1,\n" +
            "                    \"follower_count\": 4,\n" +
            "                    \"bolo_score\": 100,\n" +
            "                    \"slug\": \"BI00000001\",\n" +
            "                    \"view_count\": \"0\",\n" +
            "                    \"own_vb_view_count\": \"0\",\n" +
            "                    \"is_expert\": false,\n" +
            "                    \"topic_count\": 0,\n" +
            "                    \"comment_count\": 0,\n" +
            "                    \"is_popular\": false,\n" +
            "                    \"is_superstar\": false,\n" +
            "                    \"is_business\": false,\n" +
            "                    \"cover_pic\": \"\",\n" +
            "                    \"profile_pic\": \"https://media.example/thumbnail/img-156628379131.jpg\",\n" +
            "                    \"name\": \"User Three\",\n" +
            "                    \"bio\": \"\",\n" +
            "                    \"d_o_b\": \"9/19/1997\",\n" +
            "                    \"gender\": \"1\",\n" +
            "                    \"about\": \"\",\n" +
            "                    \"language\": \"1\",\n" +
            "                    \"refrence\": \"0\",\n" +
            "                    \"social_identifier\": \"\",\n" +
            "                    \"mobile_no\": \"9000000144\",\n" +
            "                    \"question_count\": 0,\n" +
            "                    \"answer_count\": 0,\n" +
            "                    \"share_count\": 0,\n" +
            "                    \"like_count\": 7,\n" +
            "                    \"vb_count\": 0,\n" +
            "                    \"encashable_bolo_score\": 0,\n" +
            "                    \"is_test_user\": false,\n" +
            "                    \"linkedin_url\": \"\",\n" +
            "                    \"twitter_id\": null,\n" +
            "                    \"instagarm_id\": null,\n" +
            "                    \"is_dark_mode_enabled\": false,\n" +
            "                    \"total_vb_playtime\": 0,\n" +
            "                    \"total_time_spent\": 0,\n" +
            "                    \"state_name\": null,\n" +
            "                    \"city_name\": null,\n" +
            "                    \"android_did\": null,\n" +
            "                    \"is_guest_user\": false,\n" +
            "                    \"user\": 3459,\n" +
            "                    \"sub_category\": [\n" +
            "                        71,\n" +
            "                        68,\n" +
            "                        70,\n" +
            "                        69,\n" +
            "                        75,\n" +
            "                        67\n" +
            "                    ]\n" +
            "                },\n" +
            "                \"username\": \"BI00000001\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": true\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.929038\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.929054\",\n" +
            "            \"contact_name\": \"Contact V\",\n" +
            "            \"contact_number\": \"9000000144\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": true,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 158,\n" +
            "            \"user\": {\n" +
            "                \"id\": 3173,\n" +
            "                \"userprofile\": {\n" +
            "                    \"id\": 2669,\n" +
            "                    \"follow_count\": 5,\n" +
            "                    \"follower_count\": 0,\n" +
            "                    \"bolo_score\": 116,\n" +
            "                    \"slug\": \"user_four\",\n" +
            "                    \"view_count\": \"15\",\n" +
            "                    \"own_vb_view_count\": \"19\",\n" +
            "                    \"is_expert\": false,\n" +
            "                    \"topic_count\": 0,\n" +
            "                    \"comment_count\": 0,\n" +
            "                    \"is_popular\": false,\n" +
            "                    \"is_superstar\": false,\n" +
            "                    \"is_business\": false,\n" +
            "                    \"cover_pic\": \"https://media.example/public/cover_photo/User_Four_1583235571424.jpeg\",\n" +
            "                    \"profile_pic\": \"https://media.example/thumbnail/img-158323554715.jpg\",\n" +
            "                    \"name\": \"User Four\",\n" +
            "                    \"bio\": \"how to make a habit of using the internet to make a habit of using the internet to make a habit of using the internet to make a habit of using the internet to m\",\n" +
            "                    \"d_o_b\": null,\n" +
            "                    \"gender\": \"3/3/2005\",\n" +
            "                    \"about\": \"\",\n" +
            "                    \"language\": \"2\",\n" +
            "                    \"refrence\": \"0\",\n" +
            "                    \"social_identifier\": \"\",\n" +
            "                    \"mobile_no\": \"9000000158\",\n" +
            "                    \"question_count\": 0,\n" +
            "                    \"answer_count\": 8,\n" +
            "                    \"share_count\": 0,\n" +
            "                    \"like_count\": 2,\n" +
            "                    \"vb_count\": 2,\n" +
            "                    \"encashable_bolo_score\": 0,\n" +
            "                    \"is_test_user\": false,\n" +
            "                    \"linkedin_url\": null,\n" +
            "                    \"twitter_id\": null,\n" +
            "                    \"instagarm_id\": null,\n" +
            "                    \"is_dark_mode_enabled\": false,\n" +
            "                    \"total_vb_playtime\": 0,\n" +
            "                    \"total_time_spent\": 0,\n" +
            "                    \"state_name\": null,\n" +
            "                    \"city_name\": null,\n" +
            "                    \"android_did\": null,\n" +
            "                    \"is_guest_user\": false,\n" +
            "                    \"user\": 3173,\n" +
            "                    \"sub_category\": [\n" +
            "                        71,\n" +
            "                        68,\n" +
            "                        70,\n" +
            "                        73,\n" +
            "                        63,\n" +
            "                        69,\n" +
            "                        75,\n" +
            "                        77,\n" +
            "                        67,\n" +
            "                        65,\n" +
            "                        72,\n" +
            "                        74,\n" +
            "                        60,\n" +
            "                        66,\n" +
            "                        76,\n" +
            "                        64,\n" +
            "                        62,\n" +
            "                        61\n" +
            "                    ]\n" +
            "                },\n" +
            "                \"username\": \"user_four\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": true\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:55.991525\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:55.991539\",\n" +
            "            \"contact_name\": \"My JIO Number\",\n" +
            "            \"contact_number\": \"9000000158\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": true,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 172,\n" +
            "            \"user\": {\n" +
            "                \"id\": 2801,\n" +
            "                \"userprofile\": {\n" +
            "                    \"id\": 2451,\n" +
            "                    \"follow_count\": 5,\n" +
            "                    \"follower_count\": 3,\n" +
            "                    \"bolo_score\": 102,\n" +
            "                    \"slug\": \"BI00000002\",\n" +
            "                    \"view_count\": \"0\",\n" +
            "                    \"own_vb_view_count\": \"0\",\n" +
            "                    \"is_expert\": false,\n" +
            "                    \"topic_count\": 0,\n" +
            "                    \"comment_count\": 0,\n" +
            "                    \"is_popular\": false,\n" +
            "                    \"is_superstar\": false,\n" +
            "                    \"is_business\": false,\n" +
            "                    \"cover_pic\": \"\",\n" +
            "                    \"profile_pic\": \"\",\n" +
            "                    \"name\": \"User Five\",\n" +
            "                    \"bio\": \"\",\n" +
            "                    \"d_o_b\": \"8/13/1997\",\n" +
            "                    \"gender\": \"1\",\n" +
            "                    \"about\": \"Dont give up\",\n" +
            "                    \"language\": \"1\",\n" +
            "                    \"refrence\": \"0\",\n" +
            "                    \"social_identifier\": \"\",\n" +
            "                    \"mobile_no\": \"9000000172\",\n" +
            "                    \"question_count\": 0,\n" +
            "                    \"answer_count\": 1,\n" +
            "                    \"share_count\": 0,\n" +
            "                    \"like_count\": 1,\n" +
            "                    \"vb_count\": 0,\n" +
            "                    \"encashable_bolo_score\": 0,\n" +
            "                    \"is_test_user\": false,\n" +
            "                    \"linkedin_url\": \"\",\n" +
            "                    \"twitter_id\": null,\n" +
            "                    \"instagarm_id\": null,\n" +
            "                    \"is_dark_mode_enabled\": false,\n" +
            "                    \"total_vb_playtime\": 0,\n" +
            "                    \"total_time_spent\": 0,\n" +
            "                    \"state_name\": null,\n" +
            "                    \"city_name\": null,\n" +
            "                    \"android_did\": null,\n" +
            "                    \"is_guest_user\": false,\n" +
            "                    \"user\": 2801,\n" +
            "                    \"sub_category\": [\n" +
            "                        71,\n" +
            "                        73,\n" +
            "                        65,\n" +
            "                        72,\n" +
            "                        74\n" +
            "                    ]\n" +
            "                },\n" +
            "                \"username\": \"BI00000002\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": true\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:56.053668\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:56.053682\",\n" +
            "            \"contact_name\": \"Contact W\",\n" +
            "            \"contact_number\": \"9000000172\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": true,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 185,\n" +
            "            \"user\": {\n" +
            "                \"id\": 1465,\n" +
            "                \"userprofile\": {\n" +
            "                    \"id\": 1336,\n" +
            "                    \"follow_count\": 12,\n" +
            "                    \"follower_count\": 6,\n" +
            "                    \"bolo_score\": 149,\n" +
            "                    \"slug\": \"user_six\",\n" +
            "                    \"view_count\": \"51\",\n" +
            "                    \"own_vb_view_count\": \"0\",\n" +
            "                    \"is_expert\": false,\n" +
            "                    \"topic_count\": 0,\n" +
            "                    \"comment_count\": 0,\n" +
            "                    \"is_popular\": false,\n" +
            "                    \"is_superstar\": false,\n" +
            "                    \"is_business\": false,\n" +
            "                    \"cover_pic\": \"https://media.example/public/cover_photo/User_Six_1582877753823.jpeg\",\n" +
            "                    \"profile_pic\": \"https://media.example/thumbnail/img-157302472544.jpg\",\n" +
            "                    \"name\": \"User Six\",\n" +
            "                    \"bio\": \"how to make a habit to the same school and college days and then the internet and your business plan \",\n" +
            "                    \"d_o_b\": null,\n" +
            "                    \"gender\": \"8/14/1996\",\n" +
            "                    \"about\": \"\",\n" +
            "                    \"language\": \"1\",\n" +
            "                    \"refrence\": \"0\",\n" +
            "                    \"social_identifier\": \"\",\n" +
            "                    \"mobile_no\": \"9000000185\",\n" +
            "                    \"question_count\": 0,\n" +
            "                    \"answer_count\": 10,\n" +
            "                    \"share_count\": 69,\n" +
            "                    \"like_count\": 20,\n" +
            "                    \"vb_count\": 0,\n" +
            "                    \"encashable_bolo_score\": 0,\n" +
            "                    \"is_test_user\": false,\n" +
            "                    \"linkedin_url\": null,\n" +
            "                    \"twitter_id\": null,\n" +
            "                    \"instagarm_id\": null,\n" +
            "                    \"is_dark_mode_enabled\": false,\n" +
            "                    \"total_vb_playtime\": 0,\n" +
            "                    \"total_time_spent\": 0,\n" +
            "                    \"state_name\": null,\n" +
            "                    \"city_name\": null,\n" +
            "                    \"android_did\": null,\n" +
            "                    \"is_guest_user\": false,\n" +
            "                    \"user\": 1465,\n" +
            "                    \"sub_category\": [\n" +
            "                        71,\n" +
            "                        68,\n" +
            "                        70,\n" +
            "                        73,\n" +
            "                        63,\n" +
            "                        69,\n" +
            "                        75,\n" +
            "                        67,\n" +
            "                        65,\n" +
            "                        72,\n" +
            "                        74,\n" +
            "                        60,\n" +
            "                        66,\n" +
            "                        76,\n" +
            "                        64,\n" +
            "                        62,\n" +
            "                        61\n" +
            "                    ]\n" +
            "                },\n" +
            "                \"username\": \"user_six\",\n" +
            "                \"first_name\": \"\",\n" +
            "                \"last_name\": \"\",\n" +
            "                \"email\": \"\",\n" +
            "                \"is_active\": true\n" +
            "            },\n" +
            "            \"created_at\": \"2020-03-31T13:11:56.111275\",\n" +
            "            \"last_modified\": \"2020-03-31T13:11:56.111290\",\n" +
            "            \"contact_name\": \"Me\",\n" +
            "            \"contact_number\": \"9000000185\",\n" +
            "            \"contact_email\": null,\n" +
            "            \"is_user_registered\": true,\n" +
            "            \"is_invited\": false,\n" +
            "            \"invited_on\": null\n" +
            "        }\n" +
            "    ]\n" +
            "}";
}

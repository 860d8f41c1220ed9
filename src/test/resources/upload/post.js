properties.put("Status", "Success");

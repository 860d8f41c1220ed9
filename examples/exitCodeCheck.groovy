if (properties.get("exitCode") != 0) {
    properties.put("Status", "Failure");
} else {
    properties.put("Status", "Success");
}

{ "location": { "@attributes": { "city": "Atlanta" }, "hourly_summaries": { } } }

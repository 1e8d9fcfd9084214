<document>
  <active_wwa>
    <countyName>Fulton, GA</countyName>
    <code>SVW</code>
    <endDate>2024-06-05 16:00:00</endDate>
    <bulletin>Damaging winds and large hail are possible.</bulletin>
  </active_wwa>
  <active_wwa>
    <countyName>DeKalb, GA</countyName>
    <code>FAA</code>
    <endDate>2024-06-05 22:00:00</endDate>
    <bulletin>Flooding is possible in low-lying areas.</bulletin>
  </active_wwa>
</document>

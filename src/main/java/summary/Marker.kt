package summary

interface Marker

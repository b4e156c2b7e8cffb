#!/usr/bin/env python3
"""Stand-in server for what the app reaches over the network and can't reach here: the
vehicle-hire XML service (logins, branches, quotes, bookings), the two terms-and-conditions PDF
sites and the car pictures. It is not the real service: it answers in the shapes the app's
FCRServiceUtils parses, computing each reply from the data files in data/ and the bookings made
while it runs.

HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (key and certificate from tls/, made by ./run);
the XML service answers over HTTPS only.
The test JVM resolves the app's host names to this machine through the hosts file beside this one.
"""
import json
import math
import os
import ssl
import threading
import xml.etree.ElementTree as ET
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))


def load(name):
    with open(os.path.join(HERE, "data", name)) as f:
        return json.load(f)


ACCOUNTS = load("accounts.json")["accounts"]
BRANCHES = load("branches.json")["branches"]
FLEET = load("fleet.json")
BRANCH_CODES = {b["CityID"].upper() for b in BRANCHES}
CARS = {c["group"]: c for c in FLEET["cars"]}
PACKAGES = {p["code"]: p for p in FLEET["packages"]}
IMAGE_URL = "http://xml.vehiclehire.example/images/"
STAMP = "%Y%m%dT%H%M"

bookings = {}  # reservation number -> {"request": the NewQuoteBooking element, "status": ...}
next_number = [FLEET["firstReservation"]]
lock = threading.Lock()


class Refused(Exception):
    pass


def sub(parent, tag, text=None):
    element = ET.SubElement(parent, tag)
    if text is not None:
        element.text = str(text)
    return element


def text(element, path):
    found = element.find(path)
    return (found.text or "").strip() if found is not None else ""


def account(request):
    key = (text(request, "LoginInfo/Company").upper(), text(request, "LoginInfo/User").upper(),
           text(request, "LoginInfo/PW"))
    for a in ACCOUNTS:
        if (a["company"].upper(), a["user"].upper(), a["password"]) == key:
            return a
    return None


def rental(request):
    """Checks the login, the branches and the dates of a quote or booking request."""
    if account(request) is None:
        raise Refused("Incorrect Login Details")
    for tag in ("PickupLocation", "DropoffLocation"):
        if text(request, tag).upper() not in BRANCH_CODES:
            raise Refused("Unknown branch '%s'" % text(request, tag))
    try:
        pick = datetime.strptime(text(request, "PickupDateTime"), STAMP)
        drop = datetime.strptime(text(request, "DropoffDateTime"), STAMP)
    except ValueError:
        raise Refused("Dates must read yyyyMMddTHHmm")
    if drop <= pick:
        raise Refused("The drop-off must be after the pick-up")
    return pick, drop


def cars_free(group, pick, drop, except_number=None):
    """How many cars of the group are not booked for any part of the period."""
    taken = 0
    for number, booking in bookings.items():
        r = booking["request"]
        if number == except_number or booking["status"] == "CANCELLEDRES" or text(r, "CarGroup") != group:
            continue
        if datetime.strptime(text(r, "PickupDateTime"), STAMP) < drop and \
                datetime.strptime(text(r, "DropoffDateTime"), STAMP) > pick:
            taken += 1
    return CARS[group]["fleet"] - taken


def login(request):
    info = sub(ET.Element("InformationList"), "Info")
    a = account(request)
    if a is None:
        sub(info, "errors", "Incorrect Login Details")
        return info
    sub(info, "errors", "")
    company = sub(info, "CompanyInfo")
    for tag, value in a["CompanyInfo"].items():
        sub(company, tag, value)
    user = sub(info, "UserInfo")
    sub(user, "UserDeliveryAllowed", a["UserDeliveryAllowed"])
    for email in a["Email"]:
        sub(user, "Email", email)
    return info


def locations(body):
    root = ET.Element("Locations")
    if body.strip().lower() == "za":
        for branch in BRANCHES:
            location = sub(root, "Location")
            for tag, value in branch.items():
                sub(location, tag, value)
    return root


def quote(request):
    root = ET.Element("QuoteResponse")
    show = sub(root, "showQuote")
    try:
        pick, drop = rental(request)
    except Refused as refused:
        sub(show, "errors", refused)
        return root
    days = math.ceil((drop - pick).total_seconds() / 86400)
    one_way = text(request, "PickupLocation").upper() != text(request, "DropoffLocation").upper()
    sub(show, "daysBetween", days)
    sub(show, "DepositBreakdown", FLEET["depositBreakdown"])
    packages = sub(show, "packages")
    for p in FLEET["packages"]:
        package = sub(packages, "package")
        sub(package, "code", p["code"])
        sub(package, "name", p["name"])
        sub(package, "packageoneway", p["oneWayFee"] if one_way else "Free")
        sub(package, "FuelDeposit", p["fuelDeposit"])
        included = sub(package, "ExtrasIncluded")
        for inclusion in p["inclusions"]:
            sub(included, "TypeofInclusion", inclusion)
        for extra in FLEET["optionalExtras"]:
            optional = sub(package, "optionalExtra")
            for tag in ("TypeofExtra", "amount", "Period", "details"):
                sub(optional, tag, extra[tag])
    cars = sub(show, "cars")
    for c in FLEET["cars"]:
        car = sub(cars, "car")
        for tag in ("group", "category", "sipp", "carName", "engineCapacity", "transmission", "carType",
                    "fuel", "doorCount", "passengers", "luggageCapacity", "crossBordersAllowed"):
            sub(car, tag, c[tag])
        amenities = sub(car, "amenities")
        for amenity in c["amenities"]:
            sub(amenities, "amenity", amenity)
        sub(car, "image", IMAGE_URL + c["image"])
        sub(car, "available", "Yes" if cars_free(c["group"], pick, drop) > 0 else "No")
        sub(car, "timer", "")
        rates = sub(car, "rates")
        for p in FLEET["packages"]:
            daily = c["dailyRate"] + p["dailyAddOn"]
            rate = sub(rates, "rate")
            sub(rate, "currency", "ZAR")
            sub(rate, "currencySymbol", "R")
            sub(rate, "dailyCost", daily)
            sub(rate, "totalCost", "{:,}".format(daily * days))
            sub(rate, "excess", c["excess"][p["code"]])
            sub(rate, "includedKmPerDay", p["kmPerDay"])
            sub(rate, "additionalCostPerKm", c["extraKm"])
            sub(rate, "packageRef", p["code"])
    return root


def book(request):
    """A new booking, or with ExistingResNo an amendment of that booking."""
    response = ET.Element("Response")
    number = text(request, "ExistingResNo")
    try:
        pick, drop = rental(request)
        group = text(request, "CarGroup")
        if group not in CARS:
            raise Refused("Unknown car group '%s'" % group)
        if text(request, "PACKAGE") not in PACKAGES:
            raise Refused("Unknown package '%s'" % text(request, "PACKAGE"))
        with lock:
            if number:
                if number not in bookings:
                    raise Refused("Reservation %s not found" % number)
                status = "AMENDEDRES"
            else:
                number = str(next_number[0])
                next_number[0] += 1
                status = "OPENRES"
            on_request = CARS[group]["onRequest"] or cars_free(group, pick, drop, number) <= 0
            bookings[number] = {"request": request, "status": status}
    except Refused as refused:
        sub(response, "Ranum", "")
        sub(response, "BookingStatus", refused)
        return response
    sub(response, "Ranum", number)
    sub(response, "BookingStatus", "ON Request" if on_request else "Successful")
    return response


def find(request):
    if account(request) is None:
        raise Refused("Incorrect Login Details")
    number, surname = text(request, "ExistingResNo"), text(request, "Surname")
    booking = bookings.get(number)
    if booking is None or text(booking["request"], "Renter/SurName").upper() != surname.upper():
        raise Refused("No booking %s for surname %s" % (number, surname))
    return booking


def booking_info(request):
    response = ET.Element("Response")
    try:
        booking = find(request)
    except Refused as refused:
        sub(response, "Status", refused)
        return response
    r = booking["request"]
    sub(response, "Status", booking["status"])
    # Everything the booking sent, under the names the booking info uses for some of it
    sub(response, "StatusCard", text(r, "StatusCardSelection"))
    sub(response, "VoucherSA", text(r, "SequenceVoucher"))
    sub(response, "Costcentre", text(r, "CostCentre"))
    sub(response, "childseatNumber", sum(text(r, t) not in ("", "0") for t in ("childseatAge1", "childseatAge2")))
    for field in r:
        if field.tag != "LoginInfo":
            response.append(field)
    return response


def cancel(request):
    response = ET.Element("Response")
    try:
        with lock:
            booking = find(request)
            if booking["status"] == "CANCELLEDRES":
                raise Refused("Booking %s is already cancelled" % text(request, "ExistingResNo"))
            booking["status"] = "CANCELLEDRES"
        sub(response, "Cancelled", "Success")
    except Refused as refused:
        sub(response, "Cancelled", refused)
    return response


SERVICES = {"/AuthorisedEmailUsers/": login, "/QuoteDetailedExtras/": quote, "/CreateBooking/": book,
            "/BookingInfo/": booking_info, "/CancelBooking/": cancel}
FILES = {"/TC/Rental_Agreement.pdf": ("Rental_Agreement.pdf", "application/pdf")}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send(self, code, body, content_type):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        if not isinstance(self.connection, ssl.SSLSocket):
            # The service is reached over HTTPS alone: its requests carry the user's password
            return self.send(403, b"HTTPS only", "text/plain")
        if self.path == "/locations/":
            reply = locations(body)
        elif self.path in SERVICES:
            try:
                reply = SERVICES[self.path](ET.fromstring(body))
            except ET.ParseError:
                return self.send(400, b"Request is not XML", "text/plain")
        else:
            return self.send(404, b"Not found", "text/plain")
        self.send(200, ET.tostring(reply, encoding="utf-8"), "text/xml; charset=utf-8")

    def do_GET(self):
        name, content_type = FILES.get(self.path, (None, None))
        if self.path.startswith("/images/") and "/" not in self.path[8:]:
            name, content_type = self.path[8:], "image/png"
        path = os.path.join(HERE, "data", name) if name else ""
        if not os.path.isfile(path):
            return self.send(404, b"Not found", "text/plain")
        with open(path, "rb") as f:
            self.send(200, f.read(), content_type)


def main():
    servers = [ThreadingHTTPServer(("127.0.0.1", 80), Handler), ThreadingHTTPServer(("127.0.0.1", 443), Handler)]
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "tls", "cert.pem"), os.path.join(HERE, "tls", "key.pem"))
    servers[1].socket = context.wrap_socket(servers[1].socket, server_side=True)
    for server in servers[1:]:
        threading.Thread(target=server.serve_forever, daemon=True).start()
    servers[0].serve_forever()


if __name__ == "__main__":
    main()
